/*
 * Carries the outcome of a file or firmware operation back to a waiting channel result, with kind
 * choosing one of four behaviours. Kinds 0 and 1 finish a picker request held in FilePickerState
 * or FirmwareState. Kind 2 runs a release publish on a background thread, then posts a kind-3
 * instance to the UI thread to report the outcome. Every delivering kind answers only if the
 * stored pending result is still this same object, so a late or repeated delivery after the slot
 * was cleared or reused is dropped.
 */
package app.firmware.transfer;

import common.FilePickerState;

import channel.FirmwareState;
import channel.PendingResult;

import channel.ResultCallback;

import message.MethodCall;

import storage.DocumentStorage;

import java.util.HashMap;
import java.util.Map;

import ru.dalbedor.pm.MainActivity;

/** Фоновый выпуск прошивки и доставка результатов файловых операций. */
public final class CallbackRunnable implements Runnable {

    /**
     * Selects the branch in run: 0 is a picker result, 1 a firmware file result, 2 a background
     * publish, and any other value delivers a publish result; the four Object fields are cast
     * differently for each kind.
     */
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    public CallbackRunnable(Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    FilePickerState pickerState = (FilePickerState) this.target;
                    ResultCallback callback = (ResultCallback) this.first;
                    String error = (String) this.second;
                    // Identity check: the answer goes out only while this callback is still the
                    // pending one, and both fields are cleared before it is called, so the slot is
                    // already free when the callback runs.
                    if (pickerState.pendingResult == callback) {
                        pickerState.pendingResult = null;
                        pickerState.pendingText = null;
                        if (error != null) {
                            callback.error("can_file", error, null);
                        } else {
                            callback.success(this.third);
                        }
                    }
                    return;
                }
            case 1:
                {
                    FirmwareState firmwareState = (FirmwareState) this.target;
                    ResultCallback callback = (ResultCallback) this.first;
                    String error = (String) this.second;
                    if (firmwareState.pendingResult == callback) {
                        firmwareState.pendingResult = null;
                        firmwareState.pendingBytes = null;
                        if (error == null) {
                            callback.success(this.third);
                        } else {
                            callback.error("firmware_file", error, null);
                        }
                    }
                    return;
                }
            case 2:
                {
                    FirmwareState firmwareState = (FirmwareState) this.target;
                    MainActivity activity = (MainActivity) this.first;
                    MethodCall methodCall = (MethodCall) this.second;
                    PendingResult pendingResult = (PendingResult) this.third;
                    HashMap map;
                    String error;
                    try {
                        // Runs on the background thread started by DocumentPickerHandler; any
                        // exception becomes an error string, falling back to toString when the
                        // message is null.
                        map = DocumentStorage.publishRelease(activity.getContentResolver(), (Map) methodCall.arguments);
                        error = null;
                    } catch (Exception e) {
                        error = e.getMessage() != null ? e.getMessage() : e.toString();
                        map = null;
                    }
                    // Hands the outcome to the UI thread as kind 3; firmwareState.pendingResult
                    // stays set until that runs, so other firmware calls keep being answered busy.
                    activity.runOnUiThread(new CallbackRunnable(firmwareState, pendingResult, error, map, 3));
                    return;
                }
            default:
                {
                    FirmwareState firmwareState = (FirmwareState) this.target;
                    PendingResult pendingResult = (PendingResult) this.first;
                    String error = (String) this.second;
                    // Unlike kind 1, only pendingResult is cleared here; pendingBytes is left as
                    // it was.
                    if (firmwareState.pendingResult == pendingResult) {
                        firmwareState.pendingResult = null;
                        if (error == null) {
                            pendingResult.success(this.third);
                        } else {
                            pendingResult.error("firmware_release", error, null);
                        }
                    }
                    return;
                }
        }
    }
}
