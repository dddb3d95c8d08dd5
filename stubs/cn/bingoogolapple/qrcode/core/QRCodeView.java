// Stand-in for BGA QRCode's QRCodeView (cn.bingoogolapple:bga-qrcode-core): the camera is a device, so no camera opens;
// a code the camera would see comes in through scan(), handed to the Delegate once per startSpot as the real one-shot decoding.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    protected Delegate mDelegate;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
    }

    public void stopCamera() {
        spotting = false;
    }

    public void startSpot() {
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** The camera seeing [result]: delivered while spotting; false when the view is not spotting. */
    public boolean scan(String result) {
        if (!spotting || mDelegate == null) return false;
        spotting = false;
        mDelegate.onScanQRCodeSuccess(result);
        return true;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
