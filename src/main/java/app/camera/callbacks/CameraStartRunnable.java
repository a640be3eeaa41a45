package app.camera.callbacks;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Deferred image-control work and the no-image hint of {@code RearCameraActivity}. */
public final class CameraStartRunnable implements Runnable {
    /**
     * kind selects the branch of run(). Every branch checks frameCounter.matches(slot) before
     * touching the camera, and passes the same slot to the runnable it posts, which checks it
     * again on the main thread.
     */
    public final int kind;
    public final RearCameraActivity activity;
    public final int slot;
    public CameraStartRunnable(RearCameraActivity activity, int slot, int kind) { this.kind = kind; this.activity = activity; this.slot = slot; }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // refresh the image control values
                RearCameraActivity rearCameraActivity = activity;
                int i = slot;
                // Nothing is refreshed until kind 1 has stored an ImageControls in
                // imageControls.
                if (rearCameraActivity.frameCounter.matches(i) && rearCameraActivity.imageControls != null) {
                    ArrayList params = rearCameraActivity.imageControls.getParams();
                    rearCameraActivity.mainHandler.post(new ImageControlsRunnable(rearCameraActivity, i, params, 0));
                }
                break;
            }
            case 1: { // load the image controls of the opened camera (posted 500 ms after the preview starts)
                RearCameraActivity rearCameraActivity = activity;
                int i = slot;
                if (rearCameraActivity.frameCounter.matches(i) && rearCameraActivity.uvcCamera != null) {
                    // If the ImageControls constructor throws, imageControls keeps its previous
                    // value and no values are posted. The failure is only logged.
                    try {
                        rearCameraActivity.imageControls = new ImageControls(rearCameraActivity.getApplicationContext(), rearCameraActivity.uvcCamera.getControl());
                        ArrayList params = rearCameraActivity.imageControls.getParams();
                        rearCameraActivity.mainHandler.post(new ImageControlsRunnable(rearCameraActivity, i, params, 1));
                    } catch (RuntimeException e) {
                        Log.w("AcmeRearCamera", "Cannot load image controls", e);
                    }
                }
                break;
            }
            case 2: { // apply the image controls and post the result with the current values
                RearCameraActivity rearCameraActivity = activity;
                int i = slot;
                if (rearCameraActivity.frameCounter.matches(i) && rearCameraActivity.imageControls != null) {
                    // error stays null on success. A failure message is passed on for
                    // UvcOpenRunnable to toast, and the current values are posted either way.
                    String error = null;
                    try {
                        rearCameraActivity.imageControls.apply();
                    } catch (RuntimeException e) {
                        error = e.getMessage();
                    }
                    ArrayList params = rearCameraActivity.imageControls.getParams();
                    rearCameraActivity.mainHandler.post(new UvcOpenRunnable(rearCameraActivity, i, error, params, 1));
                }
                break;
            }
            default: { // no image yet -> show the hint
                RearCameraActivity rearCameraActivity = activity;
                int i = slot;
                // The status text is replaced only while it is still visible and the activity is
                // started.
                if (rearCameraActivity.started && rearCameraActivity.frameCounter.matches(i) && rearCameraActivity.statusView.getVisibility() == View.VISIBLE) {
                    rearCameraActivity.showStatus("\u041a\u0430\u043c\u0435\u0440\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u0430, \u043d\u043e \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435 \u043d\u0435 \u043f\u043e\u0441\u0442\u0443\u043f\u0430\u0435\u0442. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0432\u0438\u0434\u0435\u043e\u0441\u0438\u0433\u043d\u0430\u043b \u0438 \u043f\u0438\u0442\u0430\u043d\u0438\u0435.");
                }
                break;
            }
        }
    }
}
