// Stand-in for Umeng U-Link (com.umeng.umsdk:link, a vendor SDK talking to Umeng's servers): the listener of deep links and install parameters.
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    void onLink(String path, HashMap<String, String> params);

    void onInstall(HashMap<String, String> params, Uri uri);

    void onError(String error);
}
