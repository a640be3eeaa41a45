/*
 * Reply handler whose results never reach the caller; only failures leave a trace, in the log.
 */
package engine;

import android.util.Log;

import channel.PendingResult;

/** Result for messages sent to the Dart side: the reply is not needed, failures are logged. */
public final class ReplyCallback implements PendingResult {
    @Override
    public void success(Object result) {
    }

    @Override
    public void error(String code, String message, Object details) {
        // details is not logged.
        Log.e("EngineBridge", "Dart error " + code + ": " + message);
    }

    @Override
    public void notImplemented() {
        Log.e("EngineBridge", "Dart side has no handler");
    }
}
