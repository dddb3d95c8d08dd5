// Stand-in for Umeng U-Link (com.umeng.umsdk:link): there is no Umeng server here, so no link or install parameters ever come back.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

public class MobclickLink {
    /**
     * Never calls the listener, not even onError.
     */
    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
    }

    public static void getInstallParams(Context context, UMLinkListener listener) {
    }
}
