// Stand-in for the ZJ ad SDK (com.zj.zjsdk, vendor AAR, served by no registry): native ad callbacks.
package com.zj.zjsdk.ad;

public interface ZjNativeExpressAdListener {
    void onZjAdLoaded();

    void onZjAdShow();

    void onZjAdClicked();

    void onZjAdClosed();

    void onZjAdError(ZjAdError error);
}
