/*
 * Hands a list of image control values to the activity's populateParams. CameraStartRunnable posts
 * it after refreshing the controls (kind 0) or loading them (kind 1). Both kinds do the same work,
 * so the kind only records which step posted the list.
 */
package app.camera.callbacks;

import java.util.ArrayList;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Shows the image control values on the main thread. */
public final class ImageControlsRunnable implements Runnable {
    public final int kind;
    public final RearCameraActivity activity;
    public final int slot;

    public final ArrayList controls;
    public ImageControlsRunnable(RearCameraActivity activity, int slot, ArrayList controls, int kind) { this.kind = kind; this.activity = activity; this.slot = slot; this.controls = controls; }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // show the refreshed control values
                RearCameraActivity rearCameraActivity = activity;
                int i = slot;
                // The list is dropped if the activity has stopped or if the slot captured when the
                // values were read no longer matches frameCounter.
                if (rearCameraActivity.started && rearCameraActivity.frameCounter.matches(i)) {
                    rearCameraActivity.populateParams(controls);
                    break;
                }
                break;
            }
            default: { // show the loaded control values
                RearCameraActivity rearCameraActivity = activity;
                int i = slot;
                if (rearCameraActivity.started && rearCameraActivity.frameCounter.matches(i)) {
                    rearCameraActivity.populateParams(controls);
                    break;
                }
                break;
            }
        }
    }
}
