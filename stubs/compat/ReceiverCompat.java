// Stand-in for androidx core's ContextCompat.registerReceiver (API 26 and API 33+ paths).
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverCompat {
    /** API 33+: the receiver takes broadcasts from other apps too (RECEIVER_EXPORTED). */
    public static Intent register33(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, null, null, Context.RECEIVER_EXPORTED);
    }

    public static Intent register26(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, null, null, 0);
    }
}
