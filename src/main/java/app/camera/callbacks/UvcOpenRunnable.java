/*
 * Kind 0 opens a UVC camera from a UsbControlBlock. It releases any previous camera, opens the new
 * one, picks a preview size, attaches the SurfaceTexture and starts the preview. It then schedules
 * CameraStartRunnable kind 1 on cameraHandler for 500 ms later and posts a CameraMessage to
 * mainHandler. Other kinds are posted by CameraStartRunnable after the controls are applied; they
 * toast any error and show the values. first and second are untyped and cast according to kind, so
 * whoever posts this must pass matching objects.
 */
package app.camera.callbacks;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.UVCParam;

import java.util.ArrayList;

import ru.dalbedor.pm.camera.RearCameraActivity;

import ui.CameraMessage;

/** Opens the UVC camera, or shows the result of applying the image controls. */
public final class UvcOpenRunnable implements Runnable {
    public final int kind;
    public final RearCameraActivity activity;
    public final int slot;
    public final Object first;
    public final Object second;
    public UvcOpenRunnable(RearCameraActivity activity, int slot, Object first, Object second, int kind) { this.kind = kind; this.activity = activity; this.slot = slot; this.first = first; this.second = second; }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // open the UVC camera, start the preview and post the result to the main thread
                USBMonitor.UsbControlBlock usbControlBlock = (USBMonitor.UsbControlBlock) first;
                SurfaceTexture surface = (SurfaceTexture) second;
                RearCameraActivity rearCameraActivity = activity;
                Handler mainHandler = rearCameraActivity.mainHandler;
                // The previous camera is released before the slot check, so even a stale request
                // tears down what was open.
                rearCameraActivity.releaseCamera();
                int i = slot;
                // slot is compared with frameCounter before the open and again after it. A
                // mismatch at the second check releases the camera that was just opened and posts
                // nothing.
                if (rearCameraActivity.frameCounter.matches(i)) {
                    try {
                        UVCParam param = new UVCParam();
                        param.setQuirks(UVCCamera.getRecommendedPlatformQuirks());
                        rearCameraActivity.uvcCamera = new UVCCamera(param);
                        int result = rearCameraActivity.uvcCamera.open(usbControlBlock);
                        // A nonzero result from open becomes an exception, so it takes the same
                        // release-and-report path as any other failure.
                        if (result != 0) {
                            throw new IllegalStateException("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c UVC: " + result);
                        }
                        Size previewSize = RearCameraActivity.pickPreviewSize(rearCameraActivity.uvcCamera);
                        if (!rearCameraActivity.frameCounter.matches(i)) {
                            rearCameraActivity.releaseCamera();
                        } else {
                            // The buffer size is set to the chosen preview size before the texture
                            // is attached. For example, a 640x480 pick gives the texture a 640x480
                            // buffer.
                            surface.setDefaultBufferSize(previewSize.width, previewSize.height);
                            rearCameraActivity.uvcCamera.setPreviewTexture(surface);
                            rearCameraActivity.uvcCamera.startPreview();
                            // The image controls are loaded 500 ms after the preview starts, by
                            // CameraStartRunnable kind 1. It stores them in imageControls, which
                            // kinds 0 and 2 then require.
                            rearCameraActivity.cameraHandler.postDelayed(new CameraStartRunnable(rearCameraActivity, i, 1), 500L);
                            mainHandler.post(new CameraMessage(rearCameraActivity, i, previewSize, 2));
                        }
                    } catch (Exception | LinkageError e) {
                        Log.e("AcmeRearCamera", "UVC preview failed", e);
                        rearCameraActivity.releaseCamera();
                        mainHandler.post(new CameraMessage(rearCameraActivity, i, e, 3));
                    }
                }
                break;
            }
            default: { // apply result + current control values of the opened UVC device
                String error = (String) first;
                ArrayList params = (ArrayList) second;
                RearCameraActivity rearCameraActivity = activity;
                if (rearCameraActivity.started && rearCameraActivity.frameCounter.matches(slot)) {
                    // error is null when apply succeeded. The current values are shown either way.
                    if (error != null) {
                        Toast.makeText(rearCameraActivity, error, Toast.LENGTH_LONG).show();
                    }
                    rearCameraActivity.populateParams(params);
                    break;
                }
                break;
            }
        }
    }
}
