// Stand-in for the dcloud DLNA casting library's MultiPointController (vendor AAR, not served): records play and stop.
package com.dcloud.oxeplayer;

import com.dcloud.oxeplayer.upnp.upnp.Device;
import java.util.ArrayList;
import java.util.List;

public class MultiPointController implements IController {
    /** What was sent to renderers: "play <device> <url>" and "stop <device>". */
    public static final List<String> sent = new ArrayList<>();
    private PlayerMonitor monitor;
    private String state = "STOPPED";

    public String getTransportState(Device device) {
        return state;
    }

    public boolean play(Device device, String url) {
        sent.add("play " + device.getFriendlyName() + " " + url);
        return setState("PLAYING");
    }

    public boolean stop(Device device) {
        if (device == null) return false;
        sent.add("stop " + device.getFriendlyName());
        return setState("STOPPED");
    }

    public void setPlayMonitor(PlayerMonitor monitor) {
        this.monitor = monitor;
    }

    private boolean setState(String s) {
        state = s;
        if (monitor != null) monitor.onPlayStateChanged(s);
        return true;
    }
}
