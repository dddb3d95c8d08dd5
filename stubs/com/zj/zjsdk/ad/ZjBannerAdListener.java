// Stand-in for the ZJ ad SDK (com.zj.zjsdk, vendor AAR, served by no registry): banner ad callbacks.
package com.zj.zjsdk.ad;

import android.view.View;

public interface ZjBannerAdListener {
    default void onZjAdLoaded() {
    }

    default void onSdkAdLoaded(View view) {
    }

    void onZjAdShow();

    void onZjAdClicked();

    void onZjAdClosed();

    void onZjAdError(ZjAdError error);
}
