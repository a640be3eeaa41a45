/*
 * Runs one of several actions on a click, chosen by the mode given at construction. For modes 0 to
 * 3, target is cast to RearCameraActivity; for any other mode it is cast to Dialog. A target of
 * the wrong type fails with ClassCastException on the click, not at construction.
 */
package app.camera.callbacks;

import android.app.Dialog;
import android.view.View;

import ru.dalbedor.pm.camera.RearCameraActivity;

public final class ActionClickListener implements View.OnClickListener {
  public final int mode;
  public final Object target;

  public ActionClickListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    switch (mode) {
      case 0:
                ((RearCameraActivity) target).finish();
                break;
      case 1: {
                RearCameraActivity activity = (RearCameraActivity) target;
                // The current setup is torn down before permission is requested again.
                activity.tearDown();
                activity.requestCameraPermission();
                break;
      }
      case 2:
                ((RearCameraActivity) target).showSettings();
                break;
      case 3:
                ((RearCameraActivity) target).showControls();
                break;
      default:
                Dialog parent = (Dialog) target;
          parent.dismiss();
          break;
    }
  }
}
