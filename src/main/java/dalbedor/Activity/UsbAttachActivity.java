/*
 * An activity with no screen of its own that, each time it resumes, starts DalbedorService. It
 * passes along an immutable PendingIntent that opens MainActivity, stored under the extra
 * "pendingIntent", and then finishes at once.
 */
package dalbedor.Activity;

import android.app.PendingIntent;
import android.content.Intent;

import dalbedor.Service.DalbedorService;

import ru.dalbedor.pm.MainActivity;

import screens.BaseActivity;

public class UsbAttachActivity extends BaseActivity {

    @Override
    public final void onResume() {
        super.onResume();
        PendingIntent launchIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE
        );
        Intent serviceIntent = new Intent(this, DalbedorService.class);
        serviceIntent.putExtra("pendingIntent", launchIntent);
        startService(serviceIntent);
        finish();
    }
}
