/*
 * Handles the two settings switches. Kind 0 stores the mirror flag and redoes the transform. Any
 * other kind stores showGuides and shows or hides the guide overlay. Both kinds save on every
 * change, checked or unchecked, while the rotation listener acts only on check.
 */
package app.camera.callbacks;

import android.view.View;
import android.widget.CompoundButton;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Mirror and guide switches of the settings panel. */
public final class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final RearCameraActivity activity;
    public OptionCheckListener(RearCameraActivity activity, int kind) { this.kind = kind; this.activity = activity; }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0: {
                RearCameraActivity rearCameraActivity = activity;
                rearCameraActivity.mirror = isChecked;
                rearCameraActivity.updateTransform();
                rearCameraActivity.saveSettings();
                break;
            }
            default: {
                RearCameraActivity rearCameraActivity = activity;
                rearCameraActivity.showGuides = isChecked;
                // GONE is used rather than INVISIBLE, so the hidden overlay also takes no layout
                // space.
                rearCameraActivity.guideOverlay.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                rearCameraActivity.saveSettings();
                break;
            }
        }
    }
}
