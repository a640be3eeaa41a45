/*
 * Runs when the settings dialog closes. Pending changes are saved only if settingsDirty is set,
 * the activity's dialog references are dropped, and fullscreen is applied to the window again.
 */
package app.camera.callbacks;

import android.app.Dialog;
import android.content.DialogInterface;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** Saves pending settings and forgets the settings dialog once it is dismissed. */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final RearCameraActivity activity;
    public final Dialog dialog;
    public DialogDismissListener(RearCameraActivity activity, Dialog dialog) { this.activity = activity; this.dialog = dialog; }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        RearCameraActivity rearCameraActivity = activity;
        if (rearCameraActivity.settingsDirty) {
            rearCameraActivity.saveSettings();
        }
        // The identity check keeps a newer dialog from being cleared when an older dialog's
        // dismissal arrives late.
        if (rearCameraActivity.settingsDialog == dialog) {
            rearCameraActivity.settingsDialog = null;
            rearCameraActivity.usbParamsLayout = null;
        }
        RearCameraActivity.applyFullscreen(rearCameraActivity.getWindow());
    }
}
