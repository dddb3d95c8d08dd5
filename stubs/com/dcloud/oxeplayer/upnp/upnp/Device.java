// Stand-in for the dcloud DLNA casting library's Device (vendor AAR, not served): a renderer with a name.
package com.dcloud.oxeplayer.upnp.upnp;

public class Device {
    private final String friendlyName;

    public Device(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
