/*
 * Handles two button actions by mode. Mode 0 treats target as the settings Dialog: it resets the
 * guides to zero offset and unit scale, redraws, saves, closes the dialog and reopens settings.
 * Any other mode treats target as the Button itself.
 */
package app.camera.callbacks;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import ru.dalbedor.pm.camera.RearCameraActivity;

public final class ButtonClickListener implements View.OnClickListener {
  public final RearCameraActivity activity;
  public final KeyEvent.Callback target;
  public final int mode;

  public ButtonClickListener(RearCameraActivity activity, KeyEvent.Callback target, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    switch (mode) {
      case 0:
                        Dialog parent = (Dialog) target;
          // Reset the guide lines to their default position and size.
          activity.guideRect = new ViewportTransform(0f, 0f, 1f, 1f);
          activity.guideOverlay.invalidate();
          activity.saveSettings();
          parent.dismiss();
          activity.showSettings();
          break;
      default:
          Button button = (Button) target;
          // The button is disabled so further taps post nothing while the start request waits on
          // the camera handler.
          button.setEnabled(false);
          activity.cameraHandler.post(new CameraStartRunnable(activity, activity.sequence, 2));
          break;
    }
  }
}
