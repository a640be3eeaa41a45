/*
 * Releases a preview SurfaceTexture and, when quitThread is true, also stops the activity's
 * cameraThread.
 */
package app.camera.callbacks;

import android.graphics.SurfaceTexture;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Releases the preview texture and, if asked, quits the camera thread. */
public final class SurfaceReleaseRunnable implements Runnable {
    public final RearCameraActivity activity;
    public final SurfaceTexture texture;
    public final boolean quitThread;
    public SurfaceReleaseRunnable(RearCameraActivity activity, SurfaceTexture texture, boolean quitThread) { this.activity = activity; this.texture = texture; this.quitThread = quitThread; }

    @Override
    public final void run() {
        texture.release();
        if (quitThread) {
            // quitSafely still delivers messages that are already due, but it discards messages
            // delayed to a later time.
            activity.cameraThread.quitSafely();
        }
    }
}
