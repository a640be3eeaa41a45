/*
 * Runs one action chosen by mode. Mode 0 hides the controls bar if there is one, mode 1 lets the
 * camera thread finish its already-queued messages and then quit, and any other mode releases the
 * camera.
 */
package app.camera.callbacks;

import android.view.View;

import ru.dalbedor.pm.camera.RearCameraActivity;

public final class UiTask implements Runnable {
  public final RearCameraActivity activity;
  public final int mode;

  public UiTask(RearCameraActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
                        View controlsBar = activity.controlsBar;
            if (controlsBar != null) {
              controlsBar.setVisibility(View.GONE);
            }
          break;
      case 1:
                activity.cameraThread.quitSafely();
                break;
      default:
            activity.releaseCamera();
    }
  }
}
