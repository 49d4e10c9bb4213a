// Stand-in for BGAQRCode's QRCodeView (not served): the scanner surface and its calls; the camera is a device,
// so no preview frames arrive and nothing is decoded here.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    protected Delegate mDelegate;
    private boolean cameraOn, spotting, flashOn;
    private final View scanRect;
    /**
     * Only sets a flag: nothing is decoded and this stub never calls onScanQRCodeSuccess, unlike
     * the library.
     */
    private final Runnable startSpot = () -> spotting = true;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        int side = (int) (220 * getResources().getDisplayMetrics().density);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.WHITE);
        scanRect = new View(context);
        scanRect.setBackground(frame);
        scanRect.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(side, side);
        lp.addRule(CENTER_IN_PARENT);
        addView(scanRect, lp);
    }

    public void setDelegate(Delegate delegate) { mDelegate = delegate; }

    /**
     * Only sets a flag here, so no camera opens and no preview shows, unlike BGAQRCode, which
     * opens the camera.
     */
    public void startCamera() { cameraOn = true; }

    public void stopCamera() {
        stopSpot();
        cameraOn = false;
        flashOn = false;
    }

    public void showScanRect() { scanRect.setVisibility(VISIBLE); }

    /** Starts recognising after delay ms (starting the camera if needed). */
    public void startSpotDelay(int delay) {
        startCamera();
        removeCallbacks(startSpot);
        postDelayed(startSpot, delay);
    }

    public void stopSpot() {
        removeCallbacks(startSpot);
        spotting = false;
    }

    public void openFlashlight() {
        if (cameraOn) flashOn = true;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }
}
