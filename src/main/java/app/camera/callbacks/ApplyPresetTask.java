/*
 * Runs on the camera handler to push one slider value to the image controls. It then reads back
 * the value the device holds and posts a SliderUpdateTask to the main handler with that value and
 * any error message.
 */
package app.camera.callbacks;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public final class ApplyPresetTask implements Runnable {
  public final SliderChangeListener owner;
  public final int sequence;
  public final Preset preset;
  public final int progress;
  public final Dialog dialog;
  public final SeekBar bar;
  public final TextView label;

  public ApplyPresetTask(SliderChangeListener owner, int value, Preset preset, int progress, Dialog dialog, SeekBar bar, TextView label) {
    this.owner = owner;
    this.sequence = value;
    this.preset = preset;
    this.progress = progress;
    this.dialog = dialog;
    this.bar = bar;
    this.label = label;
  }

  // Applies the new value, reads the current one back and reports both on the main handler.
  @Override
  public void run() {
    String key = preset.key;
    String error = null;
    // A sequence that no longer matches the frame counter marks a stale request, so nothing is
    // applied or posted.
    if (!owner.activity.frameCounter.matches(sequence)) {
      return;
    }
    ImageControls controls = owner.activity.imageControls;
    if (controls == null) {
      return;
    }
    try {
      ArrayList<ControlEntry> entries = controls.entries;
      ControlEntry control = null;
      for (int i = 0, size = entries.size(); i < size; i++) {
        ControlEntry cached = entries.get(i);
        if (cached.name.equals(key)) {
          control = cached;
          break;
        }
      }
      if (control != null) {
        controls.setValue(control, progress);
      } else {
        throw new IllegalArgumentException("Карта не поддерживает эту регулировку");
      }
    } catch (RuntimeException ex) {
      error = ex.getMessage();
    }
    // Falls back to the preset's own value when currentValues lacks the key; if the key appears
    // twice, the last match wins.
    int actual = preset.value;
    ArrayList<Preset> values = owner.activity.imageControls.currentValues();
    for (int j = 0, size = values.size(); j < size; j++) {
      Preset current = values.get(j);
      if (current.key.equals(key)) {
        actual = current.value;
      }
    }
    owner.activity.mainHandler.post(
        new SliderUpdateTask(owner, sequence, dialog, error, bar, actual, label, preset));
  }
}
