/*
 * Answers channel method calls that open system document pickers, with kind choosing between a
 * text import/export channel (0) and a firmware channel (any other value). Each request is guarded
 * by a single pending-result slot in the shared state object, and a second call while one is open
 * is answered busy. The slot is filled just before the picker or publish starts, so completing
 * code such as CallbackRunnable can match it by identity and clear it. Data to write, either
 * export text or firmware bytes, is stored in the state before the picker opens; a failure clears
 * both the slot and that data and answers with an error.
 */
package app.firmware.transfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import common.FilePickerState;

import channel.PendingResult;
import channel.FirmwareState;

import handler.MethodCallHandler;

import message.MethodCall;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import ru.dalbedor.pm.MainActivity;

/** Обработчик вызовов выбора, открытия и сохранения файлов в MainActivity. */
public final class DocumentPickerHandler implements MethodCallHandler {

    /**
     * 0 selects the import/export branch; every other value selects the firmware branch.
     */
    public final int kind;
    /**
     * Shared with the code that completes the request; cast to FilePickerState for kind 0 and to
     * FirmwareState otherwise.
     */
    public final Object state;
    public final MainActivity activity;

    public DocumentPickerHandler(Object state, MainActivity activity, int kind) {
        this.kind = kind;
        this.state = state;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, PendingResult pendingResult) {
        switch (this.kind) {
            case 0:
                {
                    FilePickerState pickerState = (FilePickerState) this.state;
                    Activity activity = this.activity;
                    String method = methodCall.method;
                    // Unknown methods get notImplemented and never touch the pending slot.
                    if (!method.equals("import") && !method.equals("export")) {
                        pendingResult.notImplemented();
                    } else if (pickerState.pendingResult != null) {
                        pendingResult.error("busy",
                                "\u0412\u044b\u0431\u043e\u0440 \u0444\u0430\u0439\u043b\u0430 \u0443\u0436\u0435 \u043e\u0442\u043a\u0440\u044b\u0442",
                                null);
                    } else {
                        try {
                            Intent intent;
                            int requestCode;
                            if (method.equals("export")) {
                                Object arguments = methodCall.arguments;
                                if (!(arguments instanceof Map)) {
                                    throw new IllegalArgumentException("\u041d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0434\u043b\u044f \u044d\u043a\u0441\u043f\u043e\u0440\u0442\u0430");
                                }
                                Map map = (Map) arguments;
                                if (!(map.get("text") instanceof String) || !(map.get("name") instanceof String)) {
                                    throw new IllegalArgumentException("\u041d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0434\u043b\u044f \u044d\u043a\u0441\u043f\u043e\u0440\u0442\u0430");
                                }
                                String text = (String) map.get("text");
                                // The text is stored before the size check; if the check throws,
                                // the catch below clears it again.
                                pickerState.pendingText = text;
                                // Export is limited to 2 MiB of UTF-8 text
                                if (text.getBytes(StandardCharsets.UTF_8).length > 2097152) {
                                    throw new IllegalArgumentException("\u0424\u0430\u0439\u043b \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0435\u0442 2 \u041c\u0411");
                                }
                                intent = new Intent("android.intent.action.CREATE_DOCUMENT").setType("application/json")
                                        .putExtra("android.intent.extra.TITLE", (String) map.get("name"));
                                // Export uses its own request code, distinct from import's 8641
                                // and from the firmware codes 8643 to 8646.
                                requestCode = 8642;
                            } else {
                                intent = new Intent("android.intent.action.OPEN_DOCUMENT").setType("*/*");
                                requestCode = 8641;
                            }
                            intent.addCategory("android.intent.category.OPENABLE");
                            // The slot is filled only after all validation, right before
                            // launching; if startActivityForResult throws, the catch empties it so
                            // later calls are not stuck on busy.
                            pickerState.pendingResult = pendingResult;
                            activity.startActivityForResult(intent, requestCode);
                        } catch (Exception e) {
                            pickerState.pendingResult = null;
                            pickerState.pendingText = null;
                            // getMessage may be null for some exceptions, in which case the error
                            // carries no message.
                            pendingResult.error("can_file", e.getMessage(), null);
                        }
                    }
                    return;
                }
            default:
                {
                    FirmwareState firmwareState = (FirmwareState) this.state;
                    String method = methodCall.method;
                    Object arguments = methodCall.arguments;
                    // Five methods are served: open, save, openCatalog and releaseFolder launch
                    // pickers, while publishRelease runs on a background thread without a picker.
                    if (!method.equals("open") && !method.equals("save") && !method.equals("openCatalog")
                            && !method.equals("releaseFolder") && !method.equals("publishRelease")) {
                        pendingResult.notImplemented();
                    } else if (firmwareState.pendingResult != null) {
                        pendingResult.error("busy",
                                "\u0412\u044b\u0431\u043e\u0440 \u0444\u0430\u0439\u043b\u0430 \u0443\u0436\u0435 \u043e\u0442\u043a\u0440\u044b\u0442",
                                null);
                    } else {
                        boolean publish = method.equals("publishRelease");
                        Activity activity = this.activity;
                        if (publish) {
                            // A non-Map argument is rejected at once; the slot stays empty and no
                            // thread is started.
                            if (!(arguments instanceof Map)) {
                                pendingResult.error("firmware_release",
                                        "\u041d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0432\u044b\u043f\u0443\u0441\u043a\u0430",
                                        null);
                            } else {
                                // The slot is taken before the thread starts, so calls arriving
                                // during the publish are answered busy until the kind-3
                                // CallbackRunnable clears it on the UI thread.
                                firmwareState.pendingResult = pendingResult;
                                // Publishing runs off the UI thread
                                new Thread(new CallbackRunnable(firmwareState, activity, methodCall, pendingResult, 2),
                                        "ExampleRelease").start();
                            }
                        } else {
                            try {
                                Intent intent;
                                int requestCode;
                                if (method.equals("save")) {
                                    if (!(arguments instanceof Map)) {
                                        throw new IllegalArgumentException("\u041d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0434\u043b\u044f \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f");
                                    }
                                    Map map = (Map) arguments;
                                    if (!(map.get("bytes") instanceof byte[]) || !(map.get("name") instanceof String)) {
                                        throw new IllegalArgumentException("\u041d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0434\u043b\u044f \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f");
                                    }
                                    byte[] bytes = (byte[]) map.get("bytes");
                                    // As with export text, the bytes are stored before the size
                                    // check, and the catch clears them if it fails.
                                    firmwareState.pendingBytes = bytes;
                                    // Anything above 1,048,832 bytes is rejected; an array of
                                    // exactly that length passes.
                                    if (bytes.length > 1048832) {
                                        throw new IllegalArgumentException("\u0424\u0430\u0439\u043b \u0441\u043b\u0438\u0448\u043a\u043e\u043c \u0431\u043e\u043b\u044c\u0448\u043e\u0439");
                                    }
                                    intent = new Intent("android.intent.action.CREATE_DOCUMENT")
                                            .setType("application/octet-stream")
                                            .putExtra("android.intent.extra.TITLE", (String) map.get("name"));
                                    requestCode = 8644;
                                } else if (method.equals("releaseFolder")) {
                                    intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                                    // The tree picker requests read, write, persistable and prefix
                                    // grants, so the grant can extend to URIs under the chosen
                                    // folder.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                    // The initial-URI extra is only set from API 26; a String
                                    // argument is parsed as the folder to start in, and other
                                    // argument types are ignored.
                                    if (Build.VERSION.SDK_INT >= 26 && arguments instanceof String) {
                                        intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse((String) arguments));
                                    }
                                    requestCode = 8646;
                                } else {
                                    intent = new Intent("android.intent.action.OPEN_DOCUMENT").setType("*/*");
                                    // open and openCatalog share the OPEN_DOCUMENT intent and
                                    // differ only in request code; openCatalog also requests read,
                                    // write and persistable grants.
                                    if (method.equals("openCatalog")) {
                                        requestCode = 8645;
                                    } else {
                                        requestCode = 8643;
                                    }
                                    if (requestCode == 8645) {
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                    }
                                }
                                // Folder picking does not accept the OPENABLE category
                                if (requestCode != 8646) {
                                    intent.addCategory("android.intent.category.OPENABLE");
                                }
                                // As in the import branch, the slot is set last so a launch
                                // failure can release it in the catch.
                                firmwareState.pendingResult = pendingResult;
                                activity.startActivityForResult(intent, requestCode);
                            } catch (Exception e) {
                                firmwareState.pendingResult = null;
                                firmwareState.pendingBytes = null;
                                // firmware_file is the same error code that CallbackRunnable kind
                                // 1 uses when delivering picker results.
                                pendingResult.error("firmware_file", e.getMessage(), null);
                            }
                        }
                    }
                    return;
                }
        }
    }
}
