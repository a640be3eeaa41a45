package app.camera.callbacks;

import android.widget.CompoundButton;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Rotation choice of the settings panel: the checked option sets the rotation. */
public final class CheckedOptionListener implements CompoundButton.OnCheckedChangeListener {
    public final RearCameraActivity activity;
    public final int index;
    public CheckedOptionListener(RearCameraActivity activity, int index) { this.activity = activity; this.index = index; }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        RearCameraActivity rearCameraActivity = activity;
        // Only the check event acts, and unchecking changes nothing. rotation takes this option's
        // index, then the transform is redone and saved.
        if (isChecked) {
            rearCameraActivity.rotation = index;
            rearCameraActivity.updateTransform();
            rearCameraActivity.saveSettings();
        } else {
            int ignored = RearCameraActivity.DEFAULT_ZERO;
            rearCameraActivity.getClass();
        }
    }
}
