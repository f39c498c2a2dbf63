/*
 * Drives the camera flash as a torch through the legacy Camera API, keeping the camera handle, the
 * on flag and the saved flash mode in static fields. on opens the camera when needed, sets torch
 * mode and starts a preview. off switches the flash off, then close restores the mode saved at
 * open time and releases the camera. onAndOff toggles between the two based on the flag and reads
 * the mode back only for debug logging. The state-changing methods are synchronized on the single
 * instance, so toggles do not interleave.
 */
package unnamed;

import com.fentedex.battery.R;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

public class FlashlightState extends ToggleState {
    private static FlashlightState instance;
    private static Camera camera;
    private Camera.Parameters parameters;
    private static boolean open;
    /**
     * Flash mode found when the camera was opened; close writes it back before release, so the
     * camera is left in its earlier mode.
     */
    private static String savedFlashMode;

    private FlashlightState() {
    }

    public static FlashlightState getInstance() {
        if (instance == null) {
            synchronized (FlashlightState.class) {
                if (instance == null)
                    instance = new FlashlightState();
            }
        }
        return instance;
    }

    public synchronized void close() {
        if (null != camera) {
            if (parameters != null) {
                parameters.setFlashMode(savedFlashMode);
                camera.setParameters(parameters);
            }
            camera.release();
            camera = null;
            open = false;
        }
    }

    public BitmapDrawable getDrawableState(Context paramContext) {
        if (isOpen()) {
            return (BitmapDrawable) paramContext.getResources().getDrawable(R.drawable.swipe_ic_flashlight_on);
        }
        return (BitmapDrawable) paramContext.getResources().getDrawable(R.drawable.swipe_ic_flashlight_off);
    }

    public boolean isOpen() {
        return this.open;
    }

    public synchronized void off() {
        if (camera != null) {
            this.open = false;
            camera.stopPreview();
            this.parameters.setFlashMode("off");
            camera.setParameters(parameters);
        }
        close();
    }

    public synchronized void on(Context paramContext) {
        if (camera == null) {
            // open can leave camera null when the device has no flash or opening throws, so the
            // next check guards the torch setup.
            open(paramContext);
        }
        if (camera != null) {
            this.open = true;
            this.parameters.setFlashMode("torch");
            camera.setParameters(this.parameters);
            camera.startPreview();
        }
    }

    public synchronized void onAndOff(Context paramContext) {
        try {
            if (open) {
                off();
            } else if (!open) {
                on(paramContext);
            }

            // After off the camera is released and null, so current stays empty and the log
            // reports the torch as off.
            String current = "";
            if (camera != null) {
                parameters = camera.getParameters();
                current = parameters.getFlashMode();
            }

            if (Camera.Parameters.FLASH_MODE_TORCH.equalsIgnoreCase(current)) {
                if (DebugConfig.enabled) Log.v("easy-swipe", "闪光灯状态:打开");
            } else {
                if (DebugConfig.enabled) Log.v("easy-swipe", "闪光灯状态:关闭");
            }
        } catch (RuntimeException ex) {
            if (DebugConfig.enabled) Toast.makeText(paramContext, "打开手电筒报错", Toast.LENGTH_SHORT).show();
        }
    }

    public synchronized void open(Context paramContext) {
        if (paramContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            try {
                this.camera = Camera.open();
                // A SurfaceTexture with texture name 0 gives the preview somewhere to draw without
                // any visible view.
                SurfaceTexture dumbSurface = new SurfaceTexture(0);
                camera.setPreviewTexture(dumbSurface);
            } catch (Exception localException) {
                // When reached from on, camera was null before, so a failed Camera.open leaves it
                // null and close does nothing; a failure in the texture step releases the camera
                // that was just opened.
                close();
                Toast.makeText(paramContext.getApplicationContext(), "null", Toast.LENGTH_LONG).show();
            }

            if (this.camera != null) {
                this.parameters = this.camera.getParameters();

                savedFlashMode = parameters.getFlashMode();
            }

            // Falls back to "off" when the camera reports no flash mode, so close has a concrete
            // mode to restore.
            if (savedFlashMode == null) {
                savedFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            return;
        }
        Toast.makeText(paramContext, "null", Toast.LENGTH_LONG).show();
    }
}
