/*
 * Runs on the main handler to finish a camera-control change. It shows any error as a long toast,
 * then sets the seek bar and label to the value read back from the device and re-enables the bar.
 */
package app.camera.callbacks;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public final class SliderUpdateTask implements Runnable {
  public final SliderChangeListener owner;
  public final int sequence;
  public final Dialog dialog;
  public final String message;
  public final SeekBar bar;
  public final int progress;
  public final TextView label;
  public final Preset preset;

  public SliderUpdateTask(SliderChangeListener owner, int value, Dialog dialog, String message, SeekBar bar, int progress, TextView label, Preset preset) {
    this.owner = owner;
    this.sequence = value;
    this.dialog = dialog;
    this.message = message;
    this.bar = bar;
    this.progress = progress;
    this.label = label;
    this.preset = preset;
  }

  @Override
  public void run() {
    // The result is dropped if the activity has stopped, the sequence is stale, or a different
    // settings dialog is now showing.
    if (!owner.activity.started
        || !owner.activity.frameCounter.matches(sequence)
        || owner.activity.settingsDialog != dialog) {
      return;
    }
    if (message != null) {
      Toast.makeText(owner.activity, message, Toast.LENGTH_LONG).show();
    }
    bar.setProgress(progress);
    bar.setEnabled(true);
    label.setText(preset.title + ": " + progress + "%");
  }
}
