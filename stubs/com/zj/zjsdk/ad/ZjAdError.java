// Stand-in for the ZJ ad SDK (com.zj.zjsdk, vendor AAR, served by no registry): the error an ad request answers with.
package com.zj.zjsdk.ad;

public class ZjAdError {
    private final int code;
    private final String msg;

    public ZjAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() { return code + " " + msg; }
}
