package app.camera.callbacks;

import android.widget.CompoundButton;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Rotation choice of the settings panel: the checked option sets the rotation. */
public final class CheckedOptionListener implements CompoundButton.OnCheckedChangeListener {
    public final RearCameraActivity activity;
    public final int degrees;
    public CheckedOptionListener(RearCameraActivity activity, int degrees) { this.activity = activity; this.degrees = degrees; }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        RearCameraActivity rearCameraActivity = activity;
        // Only the check event acts, and unchecking changes nothing. rotation takes this option's
        // degrees, then the transform is redone and saved.
        if (isChecked) {
            rearCameraActivity.rotation = degrees;
            rearCameraActivity.updateTransform();
            rearCameraActivity.saveSettings();
        }
    }
}
