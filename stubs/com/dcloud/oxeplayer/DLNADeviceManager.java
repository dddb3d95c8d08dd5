// Stand-in for the dcloud DLNA casting library's DLNADeviceManager (vendor AAR, not served): discovery finds one stand-in renderer.
package com.dcloud.oxeplayer;

import android.os.Handler;
import android.os.Looper;
import com.dcloud.oxeplayer.upnp.upnp.Device;
import java.util.Collections;
import java.util.List;

public class DLNADeviceManager {
    public interface MediaRenderDeviceChangeListener {
        void onStarted();
        void onDeviceListChanged(List<Device> list);
        void onFinished();
    }

    /** The renderer discovery finds. */
    public static final Device RENDERER = new Device("客厅电视 (DLNA)");
    private static final DLNADeviceManager INSTANCE = new DLNADeviceManager();

    public static DLNADeviceManager getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(MediaRenderDeviceChangeListener listener) {
        listener.onStarted();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onDeviceListChanged(Collections.singletonList(RENDERER));
            listener.onFinished();
        });
    }
}
