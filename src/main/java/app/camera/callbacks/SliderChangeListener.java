/*
 * Serves two kinds of seek bar, chosen by mode. In mode 0, data is a label name, callback is an
 * IntConsumer, and the value is baseValue plus progress. In any other mode, data is a Preset,
 * callback is the settings Dialog and baseValue is the request sequence; the final progress goes
 * to the camera handler as an ApplyPresetTask. While a touch drag is in progress, tracking delays
 * saving or applying until the drag ends.
 */
package app.camera.callbacks;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.function.IntConsumer;

import ru.dalbedor.pm.camera.RearCameraActivity;

public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
  public final RearCameraActivity activity;
  public final TextView label;
  public final Object data;
  public final int baseValue;
  public final Object callback;
  public boolean tracking;
  public final int mode;

  public SliderChangeListener(RearCameraActivity activity, TextView label, Object data, int baseValue, Object callback, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.label = label;
    this.data = data;
    this.baseValue = baseValue;
    this.callback = callback;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    switch (mode) {
      case 0:
                                if (!fromUser) {
                    return;
                }
                // Example: a baseValue of -50 and a progress of 70 show and apply 20.
                int value = baseValue + progress;
                String name = (String) data;
                label.setText(name + ": " + value + "%");
                ((IntConsumer) callback).accept(value);
                activity.settingsDirty = true;
                activity.guideOverlay.invalidate();
                // During a drag only onStopTrackingTouch saves; a change outside a drag saves at
                // once.
                if (!tracking) {
                    activity.saveSettings();
                }
                break;
      default:
                      Preset preset = (Preset) data;
          if (!fromUser) {
              return;
          }
          label.setText(preset.title + ": " + progress + "%");
          if (!tracking) {
              int finalProgress = seekBar.getProgress();
              // The bar stays disabled until a SliderUpdateTask that passes its checks re-enables
              // it.
              seekBar.setEnabled(false);
              activity.cameraHandler.post(
                  new ApplyPresetTask(this, baseValue, preset, finalProgress, (Dialog) callback, seekBar, label));
          }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    switch (mode) {
      case 0:
        tracking = true;
        break;
      default:
        tracking = true;
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    switch (mode) {
      case 0:
                tracking = false;
                activity.saveSettings();
                break;
      default:
                  tracking = false;
          int finalProgress = seekBar.getProgress();
          seekBar.setEnabled(false);
          activity.cameraHandler.post(
              new ApplyPresetTask(this, baseValue, (Preset) data, finalProgress, (Dialog) callback, seekBar, label));
    }
  }
}
