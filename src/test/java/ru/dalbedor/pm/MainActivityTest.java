/*
 * Drives MainActivity under Robolectric through the method channels the Dart side uses. Each test
 * calls invokeFromDart on the cached engine's messenger, and a Res records the answer. Calls that
 * open a system picker stay pending until pick answers the recorded startActivityForResult with a
 * file or a cancel; await then runs main-looper tasks until the reply lands. Docs acts as a
 * documents provider, so release publishing writes real files in a temporary folder. usb builds
 * devices for the UsbManager shadow. All tests share the activity built in setUp and the engine
 * stored in EngineCache.
 */
package ru.dalbedor.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;

import channel.PendingResult;
import dalbedor.Service.DalbedorService;
import engine.DartEngine;
import engine.DartMessenger;
import engine.EngineCache;
import message.MethodCall;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.dalbedor.pm.camera.RearCameraActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Channel names the activity registers; calls on them reach the files, firmware and camera
     * handlers.
     */
    static final String FILES = "com.dalbedor.files", FIRMWARE = "com.dalbedor.firmware", CAMERA = "com.dalbedor.camera";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MainActivity activity;
    DartMessenger messenger;

    /** The Dart side's view of one call's answer. */
    static final class Res implements PendingResult {
        /**
         * The fields are volatile because answers may be written off the test thread while await
         * polls done. Each method sets done last, so a reader that sees done also sees the value
         * or the error.
         */
        volatile boolean done, notImplemented;
        volatile Object value;
        volatile String code, message;

        public void success(Object result) { value = result; done = true; }
        public void error(String c, String m, Object d) { code = c; message = m; done = true; }
        public void notImplemented() { notImplemented = true; done = true; }
    }

    /** A documents provider's create call: the new document is a real file in {@link #dir}. */
    public static final class Docs extends ContentProvider {
        /**
         * Static so the test can point the provider at a folder before Robolectric creates it;
         * while it is null, every call is refused.
         */
        static File dir;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            if (dir == null) throw new SecurityException(); // refused, with no message
            Bundle out = new Bundle();
            // Ignores the method name and returns a file Uri named by the _display_name extra.
            // Whatever name publishRelease asks for thus becomes a real file in dir that the test
            // can read back.
            out.putParcelable("uri", Uri.fromFile(new File(dir, extras.getString("_display_name"))));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // setup() runs the activity to resumed, which creates and caches the engine under
        // dalbedor_engine_id. The messenger comes from that engine, so calls reach the handlers
        // the activity registered.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = EngineCache.getInstance().engines.get("dalbedor_engine_id").executor.messenger;
    }

    Res call(String channel, String method, Object args) {
        Res r = new Res();
        // The reply may come at once, or only after a picker or background work, so callers check
        // r.done or pass r to await.
        messenger.invokeFromDart(channel, new MethodCall(method, args), r);
        return r;
    }

    /** Answers the open system picker with the given file (null: cancelled) and waits for the reply. */
    Res pick(Res r, int requestCode, File file) throws Exception {
        // The request code shows which picker the handler opened, for example 8641 for import and
        // 8642 for export in these tests.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The answer must still be pending while the picker is open.
        assertFalse(r.done);
        // A null file becomes RESULT_CANCELED with no data; otherwise RESULT_OK carries the file's
        // Uri as the chosen document.
        shadowOf(activity).receiveResult(started.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        return await(r);
    }

    static Res await(Res r) throws Exception {
        // Polls up to 500 times with 10 ms pauses, about 5 s in all. Each round runs main-looper
        // tasks, since work done on other threads posts its reply back to the main thread.
        for (int i = 0; i < 500 && !r.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(r.done);
        return r;
    }

    File file(String name, byte[] bytes) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Keys sit at even positions with their values right after them; an odd count throws on
        // kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void startCreatesEngineChannelsAndService() {
        DartEngine engine = EngineCache.getInstance().engines.get("dalbedor_engine_id");
        assertEquals(activity.engine, engine);
        // Missing arguments are refused with an error code: export without text answers can_file,
        // and publishRelease without a folder answers firmware_release. state needs no arguments
        // and answers a map.
        assertEquals("can_file", call(FILES, "export", null).code);
        assertEquals("firmware_release", call(FIRMWARE, "publishRelease", null).code);
        assertTrue(call(CAMERA, "state", null).value instanceof Map);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DalbedorService.class.getName(), service.getComponent().getClassName());
        // The started service joins the cached engine: Dart's get_connection reaches it and its links answer Dart.
        List<String> toDart = new ArrayList<>();
        messenger.setDartHandler("com.dalbedor.exchange.android.dart", (c, r) -> toDart.add(c.method));
        // Robolectric builds the service from the very intent the activity started, then runs
        // onCreate and onStartCommand.
        Robolectric.buildService(DalbedorService.class, service).create().startCommand(0, 1);
        Res r = call("com.dalbedor.exchange.dart.android", "get_connection", null);
        shadowOf(Looper.getMainLooper()).idle();
        // notImplemented would mean no handler on that channel. The service must answer, and it
        // must also have sent at least one call toward Dart.
        assertFalse(r.notImplemented);
        assertFalse(toDart.isEmpty());
    }

    @Test
    public void settingsExportAndImport() throws Exception {
        File target = tmp.newFile("settings.json");
        Res export = call(FILES, "export", map("text", "{\"яркость\":5}", "name", "settings.json"));
        // While the export picker is open, the files channel refuses another picker with busy.
        assertEquals("busy", call(FILES, "import", null).code);
        // The reply is the chosen Uri as a string, and the text is written as UTF-8, so the
        // Cyrillic key reads back intact.
        assertEquals(Uri.fromFile(target).toString(), pick(export, 8642, target).value);
        assertEquals("{\"яркость\":5}", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // Import answers the picked file's text unchanged.
        assertEquals("{\"яркость\":5}", pick(call(FILES, "import", null), 8641, target).value);
        // a cancelled picker answers null and frees the channel
        Res cancelled = pick(call(FILES, "import", null), 8641, null);
        assertNull(cancelled.code);
        assertNull(cancelled.value);
    }

    @Test
    public void settingsErrors() throws Exception {
        // Export with a name but no text is refused before any picker opens.
        assertEquals("can_file", call(FILES, "export", map("name", "a.json")).code);
        // A method the files channel does not know answers notImplemented.
        assertTrue(call(FILES, "delete", null).notImplemented);
        // 2097153 bytes is 2 × 1048576 + 1, one byte over the limit the error message names.
        Res big = pick(call(FILES, "import", null), 8641, file("big.json", new byte[2097153]));
        assertEquals("can_file", big.code);
        assertEquals("Файл превышает 2 МБ", big.message);
    }

    @Test
    public void firmwareOpenAndSave() throws Exception {
        byte[] image = new byte[1048576];
        image[7] = 42;
        // A 1048576-byte image is accepted, and the byte set at index 7 makes assertArrayEquals
        // check content, not only length. The answer names the image firmware.bin whatever the
        // picked file is called, while location ends with the picked file's name.
        Map<?, ?> opened = (Map<?, ?>) pick(call(FIRMWARE, "open", null), 8643, file("fw.bin", image)).value;
        assertArrayEquals(image, (byte[]) opened.get("bytes"));
        assertEquals("firmware.bin", opened.get("name"));
        assertTrue(((String) opened.get("location")).endsWith("fw.bin"));

        File target = tmp.newFile("out.bin");
        // Save writes the given bytes to the document picked through request 8644 and answers its
        // Uri.
        Res saved = pick(call(FIRMWARE, "save", map("bytes", new byte[] {1, 2, 3}, "name", "out.bin")), 8644, target);
        assertEquals(Uri.fromFile(target).toString(), saved.value);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void firmwareSizeRulesAndEmptyFile() throws Exception {
        File big = file("big.bin", new byte[1048577]);
        // 1048577 bytes, one over 1048576, is refused by open, yet openCatalog on request 8645
        // accepts the same file.
        assertEquals("firmware_file", pick(call(FIRMWARE, "open", null), 8643, big).code);
        assertTrue(pick(call(FIRMWARE, "openCatalog", null), 8645, big).value instanceof Map);
        // An empty file is refused too, with its own message.
        Res empty = pick(call(FIRMWARE, "open", null), 8643, file("empty.bin", new byte[0]));
        assertEquals("firmware_file", empty.code);
        assertEquals("BIN пустой", empty.message);
    }

    @Test
    public void firmwareReleaseFolderAndPublish() throws Exception {
        Docs.dir = tmp.newFolder("releases");
        // Registers Docs under the authority the tree Uri names, so document calls under that tree
        // reach it.
        Robolectric.setupContentProvider(Docs.class, "test.docs");
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.docs", "releases");

        Res folder = call(FIRMWARE, "releaseFolder", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8646, started.requestCode);
        // The read and write grant flags let the handler take a persistable permission, and the
        // next assertion checks that it did.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(tree.toString(), await(folder).value);
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // Publishing into the granted tree goes through Docs.call, so v2.bin appears in Docs.dir
        // with the given bytes.
        Res published = await(call(FIRMWARE, "publishRelease", map("folder", tree.toString(), "name", "v2.bin", "bytes", new byte[] {9, 8})));
        assertEquals("v2.bin", ((Map<?, ?>) published.value).get("name"));
        assertArrayEquals(new byte[] {9, 8}, Files.readAllBytes(new File(Docs.dir, "v2.bin").toPath()));
        // A call without folder or bytes fails with firmware_release.
        assertEquals("firmware_release", await(call(FIRMWARE, "publishRelease", map("name", "v3.bin"))).code);
        // With dir null the provider throws, and the handler reports that refusal as
        // firmware_release too.
        Docs.dir = null;
        assertEquals("firmware_release", await(call(FIRMWARE, "publishRelease", map("folder", tree.toString(), "name", "v4.bin", "bytes", new byte[] {1}))).code);
    }

    static UsbDevice usb(String name, int deviceClass) {
        // Devices differ only in name and class; the serial reader answers "1" for any package.
        return new UsbDevice.Builder(name, 6408, 8977, deviceClass, 0, 0, "Maker", "Cam " + name, "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override public String getSerial(String packageName) { return "1"; }
        });
    }

    @Test
    public void cameraStateSelectSaveOpen() {
        UsbManager manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // Both devices are added with permission granted and differ only in device class, 14 and
        // 0.
        shadowOf(manager).addOrUpdateUsbDevice(usb("/dev/bus/usb/001/002", 14), true);
        shadowOf(manager).addOrUpdateUsbDevice(usb("/dev/bus/usb/001/003", 0), true);
        Map<?, ?> state = (Map<?, ?>) call(CAMERA, "state", null).value;
        assertEquals(2, ((List<?>) state.get("devices")).size());
        assertEquals(false, state.get("connected"));

        // The class 0 device is refused with the no-UVC message, and an unknown path with the
        // disconnected message.
        assertEquals("Устройство не имеет видеоинтерфейса UVC", call(CAMERA, "select", "/dev/bus/usb/001/003").message);
        assertEquals("Устройство отключено. Обновите список USB", call(CAMERA, "select", "/dev/bus/usb/009/009").message);
        // Selecting answers the new state: connected, with the chosen path.
        state = (Map<?, ?>) call(CAMERA, "select", "/dev/bus/usb/001/002").value;
        assertEquals(true, state.get("connected"));
        assertEquals("/dev/bus/usb/001/002", state.get("selectedDeviceId"));

        Map<String, Object> settings = map("autoOpen", false, "mirror", true, "guides", true, "rotation", 90, "stretch", 0.5);
        Res saved = call(CAMERA, "save", settings);
        assertTrue(saved.done && saved.code == null);
        // A rotation of 45 is refused with code camera, and the state keeps the last saved 90.
        settings.put("rotation", 45);
        assertEquals("camera", call(CAMERA, "save", settings).code);
        state = (Map<?, ?>) call(CAMERA, "state", null).value;
        assertEquals(90, state.get("rotation"));
        // Stretch is sent as the Double 0.5 and comes back as a Float, so the expected value must
        // be 0.5f.
        assertEquals(0.5f, state.get("stretch"));
        assertEquals(true, state.get("connected"));

        // open starts RearCameraActivity and forwards showControls as an extra.
        call(CAMERA, "open", map("showControls", true));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RearCameraActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("showControls", false));
    }

    @Test
    public void cameraSaveBeforeAnyChoiceSelectsNothing() {
        Map<String, Object> settings = map("autoOpen", true, "mirror", true, "guides", false, "rotation", 0);
        // Saving before any device was chosen succeeds. It leaves selection null and still stores
        // the other settings.
        assertNull(call(CAMERA, "save", settings).code);
        Map<?, ?> state = (Map<?, ?>) call(CAMERA, "state", null).value;
        assertNull(state.get("selection"));
        assertEquals(true, state.get("mirror"));
    }
}
