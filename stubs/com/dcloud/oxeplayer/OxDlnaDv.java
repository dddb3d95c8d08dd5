// Stand-in for the dcloud DLNA casting library's OxDlnaDv (vendor AAR, not served): holds the devices found.
package com.dcloud.oxeplayer;

import com.dcloud.oxeplayer.upnp.upnp.Device;
import java.util.ArrayList;
import java.util.List;

public class OxDlnaDv {
    private static final OxDlnaDv INSTANCE = new OxDlnaDv();
    private List<Device> mMultiData = new ArrayList<>();

    public static OxDlnaDv getInstance() {
        return INSTANCE;
    }

    public List<Device> getmMultiData() {
        return mMultiData;
    }

    public void setmMultiData(List<Device> list) {
        mMultiData = new ArrayList<>(list);
    }
}
