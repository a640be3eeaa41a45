/*
 * Delivers the outcome of a background camera open to RearCameraActivity on the main thread, after
 * checking that the activity is still started and that the open is still current. A started
 * preview records its size, refreshes the texture transform and arms a timed follow-up; a failure
 * shows a status line with a retry hint.
 */
package ui;

import com.serenegiant.usb.Size;

import app.camera.callbacks.CameraStartRunnable;
import ru.dalbedor.pm.camera.RearCameraActivity;

/** Main-thread result of opening the UVC camera: kind 2 the preview started (a Size), kind 3 it failed (a Throwable). */
public final class CameraMessage implements Runnable {
    public final int kind;
    public final RearCameraActivity activity;
    public final int slot;
    public final Object value;
    public CameraMessage(RearCameraActivity activity, int slot, Object value, int kind) { this.kind = kind; this.activity = activity; this.slot = slot; this.value = value; }

    @Override
    public final void run() {
        RearCameraActivity rearCameraActivity = activity;
        // Results of an open that was torn down since, or that arrive after onStop, are dropped.
        if (!rearCameraActivity.started || !rearCameraActivity.frameCounter.matches(slot)) return;
        switch (kind) {
            case 2: { // preview started: lay the texture out for its size and wait for the first frame
                Size size = (Size) value;
                rearCameraActivity.previewWidth = size.width;
                rearCameraActivity.previewHeight = size.height;
                rearCameraActivity.statusPending = true;
                rearCameraActivity.updateTransform();
                // Without a frame by then, the status turns into the no-image hint.
                rearCameraActivity.mainHandler.postDelayed(new CameraStartRunnable(rearCameraActivity, slot, 3), 4000L);
                break;
            }
            // Any kind other than 2 lands here, and value must then be a Throwable or the cast
            // fails.
            default: { // the camera could not be opened
                Throwable error = (Throwable) value;
                // A null message falls back to the exception's simple class name.
                rearCameraActivity.showStatus("Ошибка USB-камеры: "
                        + (error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName())
                        + ". Нажмите «Повторить».");
                break;
            }
        }
    }
}
