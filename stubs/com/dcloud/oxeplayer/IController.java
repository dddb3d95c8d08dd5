// Stand-in for the dcloud DLNA casting library's IController (vendor AAR, not served).
package com.dcloud.oxeplayer;

import com.dcloud.oxeplayer.upnp.upnp.Device;

public interface IController {
    interface PlayerMonitor {
        void onPlayStateChanged(String state);
    }

    String getTransportState(Device device);
    boolean play(Device device, String url);
    boolean stop(Device device);
    void setPlayMonitor(PlayerMonitor monitor);
}
