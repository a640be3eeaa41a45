/*
 * Forwards every layout change of the watched view to the rear camera activity, so that its
 * preview transform is worked out again.
 */
package app.camera.callbacks;

import android.view.View;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Lays the preview out again whenever its container changes size. */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final RearCameraActivity activity;
    public LayoutChangeListener(RearCameraActivity activity) { this.activity = activity; }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // All ten coordinates are ignored; the activity computes the transform from its own state.
        activity.updateTransform();
    }
}
