// Stand-in for the ZJ ad SDK (com.zj.zjsdk, vendor AAR, served by no registry): the banner ad (only held, never loaded).
package com.zj.zjsdk.ad;

public class ZjBannerAd {
}
