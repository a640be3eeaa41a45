/*
 * Holder for one activity during a pending settings-file choice; pendingResult and pendingText are
 * mutable and stay null until set.
 */
package common;

import android.app.Activity;

import channel.PendingResult;

/** Состояние выбора файла настроек: ожидающий ответ и текст для экспорта. */
public final class FilePickerState {

    public final Activity activity;
    public PendingResult pendingResult;
    public String pendingText;

    public FilePickerState(Activity activity) {
        this.activity = activity;
    }
}
