// Stand-in for the ZJ ad SDK (com.zj.zjsdk, vendor AAR, served by no registry): a native ad request.
// No ad server exists here, so every load answers "no ad" and the container stays empty.
package com.zj.zjsdk.ad;

import android.content.Context;
import android.view.ViewGroup;

public class ZjNativeExpressAd {
    private final ZjNativeExpressAdListener listener;

    public ZjNativeExpressAd(Context context, String adId, ZjNativeExpressAdListener listener, ViewGroup container) {
        this.listener = listener;
    }

    public void loadAd() {
        // Answers within loadAd, not after a request.
        listener.onZjAdError(new ZjAdError(-1, "no ad"));
    }
}
