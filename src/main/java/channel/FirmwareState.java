/*
 * Holder for one activity whose two mutable fields start null and are filled while a firmware file
 * choice is pending.
 */
package channel;

import android.app.Activity;

/** Состояние выбора файла прошивки: ожидающий ответ и байты для сохранения. */
public final class FirmwareState {

    public final Activity activity;
    public PendingResult pendingResult;
    public byte[] pendingBytes;

    public FirmwareState(Activity activity) {
        this.activity = activity;
    }
}
