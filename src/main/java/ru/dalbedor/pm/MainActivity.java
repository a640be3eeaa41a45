/*
 * Builds the Dart engine, stores it in the shared engine cache and opens three method channels on
 * it before starting DalbedorService. File and firmware requests go to DocumentPickerHandler with
 * their own state objects (mode 0 and 1), and camera calls are served here through a_2 helpers.
 * Picker results come back in onActivityResult, which finds the waiting PendingResult in the
 * matching state and either completes it directly or hands reading and writing to a background
 * thread.
 */
package ru.dalbedor.pm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.a_2;

import app.firmware.transfer.CallbackRunnable;
import app.firmware.transfer.DocumentPickerHandler;
import app.firmware.transfer.FileIoTask;

import channel.FirmwareState;
import channel.PendingResult;

import common.FilePickerState;

import dalbedor.Service.DalbedorService;

import engine.DartEngine;
import engine.EngineCache;

import handler.MethodCallHandler;

import message.MethodCall;

import java.util.Map;

import ru.dalbedor.pm.camera.RearCameraActivity;

/** The app's main screen: hosts the Flutter engine and its file, firmware and camera channels. */
public class MainActivity extends Activity implements MethodCallHandler {

    /**
     * Each state holds the PendingResult of a picker in progress and the text or bytes to write;
     * onActivityResult reads both back.
     */
    public final FilePickerState filePickerState = new FilePickerState(this);
    public final FirmwareState firmwareState = new FirmwareState(this);
    public DartEngine engine;
    public messaging.MethodChannel filesChannel;
    public messaging.MethodChannel firmwareChannel;
    public messaging.MethodChannel cameraChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new DartEngine(this, null, new io.flutter.plugin.platform.FlutterLoader(), true, false);
        // DalbedorService takes the engine from the cache, so it is put there before the start.
        EngineCache.getInstance().engines.put("dalbedor_engine_id", engine);
        filesChannel = new messaging.MethodChannel(engine.executor.messenger, "com.dalbedor.files");
        filesChannel.setHandler(new DocumentPickerHandler(filePickerState, this, 0));
        firmwareChannel = new messaging.MethodChannel(engine.executor.messenger, "com.dalbedor.firmware");
        firmwareChannel.setHandler(new DocumentPickerHandler(firmwareState, this, 1));
        cameraChannel = new messaging.MethodChannel(engine.executor.messenger, "com.dalbedor.camera");
        cameraChannel.setHandler(this);
        startService(new Intent(this, DalbedorService.class));
    }

    @Override
    protected void onDestroy() {
        // Detaching the handlers keeps later channel calls from reaching this destroyed activity.
        filesChannel.setHandler(null);
        firmwareChannel.setHandler(null);
        cameraChannel.setHandler(null);
        super.onDestroy();
    }

    /** Camera channel: state, select, save, open. */
    @Override
    public final void onMethodCall(MethodCall methodCall, PendingResult pendingResult) {
        String method = methodCall.method;
        try {
            if (method.equals("state")) {
                // Answers with whatever a_2.collectCameraState builds; select answers with the
                // same state read again after the change.
                pendingResult.success(a_2.collectCameraState(this));
            } else if (method.equals("select")) {
                a_2.selectCamera(this, (String) methodCall.arguments);
                pendingResult.success(a_2.collectCameraState(this));
            } else if (method.equals("save")) {
                a_2.saveCameraSettings(this, (Map) methodCall.arguments);
                pendingResult.success(null);
            } else if (method.equals("open")) {
                Intent intent = new Intent(this, RearCameraActivity.class);
                // Only a Boolean true adds the extra; a missing, false or non-Boolean argument
                // opens the camera without it.
                if (Boolean.TRUE.equals(methodCall.argument("showControls"))) {
                    intent.putExtra("showControls", true);
                }
                startActivity(intent);
                pendingResult.success(null);
            } else {
                pendingResult.notImplemented();
            }
        } catch (Exception e) {
            // Any exception from the branches answers with error code camera and the exception
            // message, which may be null.
            pendingResult.error("camera", e.getMessage(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 8641 to 8646 belong to these pickers; other results are left to the
        // superclass call above.
        if (requestCode < 8641 || requestCode > 8646) {
            return;
        }
        // 8641 and 8642 resolve to the files state, 8643 to 8646 to the firmware state, and the
        // same split picks mode 0 or 1 below.
        boolean files = requestCode == 8641 || requestCode == 8642;
        PendingResult pendingResult = files ? filePickerState.pendingResult : firmwareState.pendingResult;
        // With no waiting call there is nothing to answer, so the result is dropped.
        if (pendingResult == null) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        // A cancelled picker answers null and frees the state.
        if (resultCode != RESULT_OK || uri == null) {
            new CallbackRunnable(files ? filePickerState : firmwareState, pendingResult, null, null, files ? 0 : 1).run();
            return;
        }
        // 8646 reads and writes nothing: it only keeps access to the chosen URI and answers with
        // its string, or with the error text if taking the permission failed.
        if (requestCode == 8646) {
            String error = null;
            // Only the read and write grant bits present in the returned intent are persisted;
            // data cannot be null here because uri came from it.
            try {
                // The chosen release folder stays writable after a restart.
                getContentResolver().takePersistableUriPermission(uri,
                        data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            } catch (Exception e) {
                // An exception without a message falls back to toString(), so the Dart side always
                // gets some text.
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            new CallbackRunnable(firmwareState, pendingResult, error, error == null ? uri.toString() : null, 1).run();
            return;
        }
        // The files state supplies pendingText and the firmware state pendingBytes; the request
        // code is passed through unchanged.
        FileIoTask task = files
                ? new FileIoTask(filePickerState, requestCode, uri, filePickerState.pendingText, pendingResult, 0)
                : new FileIoTask(firmwareState, requestCode, uri, firmwareState.pendingBytes, pendingResult, 1);
        // The I/O runs on a new thread named FileIo, so this method returns before the result is
        // answered.
        new Thread(task, "FileIo").start();
    }
}
