/*
 * Runs DalbedorService under Robolectric as Android would start it. A test Dart engine sits in
 * EngineCache, and its handler records each call the service makes into dart; a simulated USB HID
 * device provides the link. The static helpers dartSide, settings, bonded and await prepare the
 * same setup for SppLinkTest. hidService brings the service up with the device connected. Tests
 * then feed HID reports into the connection and read back the 65-byte reports the service writes,
 * checking broadcasts, Dart calls, toasts, the wake lock and state numbers.
 */
package dalbedor.Service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.*;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;

import app.bluetooth.ConnectionState;
import dalbedor.Activity.UsbAttachActivity;
import engine.DartEngine;
import engine.EngineCache;
import message.MethodCall;
import messaging.EngineBridge;
import protocol.ConnectionStatus;
import protocol.ConnectionType;
import protocol.ProtocolConfig;

import java.io.DataInputStream;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The service as Android starts it, with the device on USB HID and a test acting as the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class DalbedorServiceTest {
    /**
     * Static so that SppLinkTest shares it, and synchronized because calls can be recorded while
     * the test thread is polling the list with contains.
     */
    public static final List<String> dart = Collections.synchronizedList(new ArrayList<>());
    Application app;
    DartEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dart.clear();
        // Without clearing, an engine cached by an earlier test would still be found by the next
        // service.
        EngineCache.getInstance().engines.clear();
    }

    /** The app's engine; the Dart side records what the service sends. */
    public static DartEngine dartSide(Context ctx) {
        DartEngine e = new DartEngine(ctx, null, new io.flutter.plugin.platform.FlutterLoader(), true, false);
        // Registering under this id is what lets the service find an engine; with the cache empty,
        // EngineBridge.status is 4 at start.
        EngineCache.getInstance().engines.put("dalbedor_engine_id", e);
        e.executor.messenger.setDartHandler("com.dalbedor.exchange.android.dart", (call, result) -> {
            // Each call is logged as the method, a colon and the arguments, with byte arrays
            // turned into text, e.g. "data:4 3 0 25" for a received frame.
            dart.add(call.method + ":" + (call.arguments instanceof byte[] ? new String((byte[]) call.arguments) : call.arguments));
            result.success(null);
        });
        return e;
    }

    /**
     * Packs each int into one byte and stores the bytes Base64-encoded. commit writes
     * synchronously, so the service started next reads them.
     */
    public static void settings(Context ctx, int... b) {
        byte[] bytes = new byte[b.length];
        for (int i = 0; i < b.length; i++) bytes[i] = (byte) b[i];
        ctx.getSharedPreferences("dalbedorServiceSettings", 0).edit()
                .putString("dalbedorServiceSettings", Base64.encodeToString(bytes, Base64.DEFAULT)).commit();
    }

    /** Bluetooth on and permitted, with one bonded device of this name. */
    public static BluetoothDevice bonded(Application app, String name) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice d = adapter.getRemoteDevice("00:11:22:33:44:55");
        // A null name is passed through as it is, which unnamedBondedDeviceIsSkipped relies on.
        shadowOf(d).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(d));
        return d;
    }

    public static void await(BooleanSupplier c) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about 5 seconds in all, and idles the main looper
        // each round so work posted there runs. The last check fails the test if the condition
        // never held.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(c.getAsBoolean());
    }

    static UsbDevice device(int product) {
        UsbInterface hid = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
        // Endpoint 0x81 is interrupt IN and 0x01 is interrupt OUT, each with 64-byte packets.
        hid.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x01, 3, 64, 1)});
        UsbConfiguration conf = new UsbConfiguration(1, "c", 0, 0);
        conf.setInterfaces(new Parcelable[]{hid});
        // The product id also appears in the device path, so device(6), device(7) and device(8)
        // are distinct devices.
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + product, 61525, product, 0, 0, 0, "D", "P", "1",
                new UsbConfiguration[]{conf}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String p) { return "1"; }
                });
    }

    static byte[] packet(int cmd, String s) {
        // A 65-byte input report holds 2, the command, the text length, the ASCII text and zero
        // padding, so up to 62 characters fit.
        byte[] r = new byte[65];
        r[0] = 2;
        r[1] = (byte) cmd;
        r[2] = (byte) s.length();
        System.arraycopy(s.getBytes(), 0, r, 3, s.length());
        return r;
    }

    /** Next 65-byte HID output report, as text after the report id 1. */
    static String nextReport(DalbedorService s) throws Exception {
        byte[] r = new byte[65];
        // readFully blocks until a whole report has been written, and stripping the zero padding
        // keeps the trailing space in "0 5 ".
        new DataInputStream(shadowOf(s.hub.hidManager.connection).getOutgoingDataStream()).readFully(r);
        assertEquals(1, r[0]);
        return new String(r, 1, 64).replace("\0", "");
    }

    /** Service started with the device attached and permitted: HID up. */
    DalbedorService hidService() throws Exception {
        engine = dartSide(app);
        // true grants permission for the device up front, so HID reaches state 2 within
        // startCommand itself.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device(6), true);
        DalbedorService s = Robolectric.buildService(DalbedorService.class).create().startCommand(0, 1).get();
        assertEquals(2, s.hub.hidManager.protocol.state);
        assertEquals("0 5 ", nextReport(s));
        return s;
    }

    @Test
    public void usbAttachActivityStartsServiceAndFinishes() {
        UsbAttachActivity a = Robolectric.buildActivity(UsbAttachActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DalbedorService.class.getName(), started.getComponent().getClassName());
        // The activity hands the service a PendingIntent extra and then finishes.
        assertTrue(started.getParcelableExtra("pendingIntent") instanceof PendingIntent);
        assertTrue(a.isFinishing());
    }

    @Test
    public void startReadsOrReplacesSettingsAndRunsInForeground() {
        settings(app, 4, 11, 10, 11, 10, 10, 1);
        app.getSharedPreferences("dalbedorBluetoothName", 0).edit().putString("dalbedorBluetoothName", "Box 7").commit();
        DalbedorService first = Robolectric.buildService(DalbedorService.class).create().startCommand(0, 1).get();
        // The stored bytes are valid here and are taken over as they are.
        assertArrayEquals(new byte[]{4, 11, 10, 11, 10, 10, 1}, ProtocolConfig.settingsBytes);
        assertEquals("Box 7", ProtocolConfig.bluetoothName);
        assertEquals(1, first.hub.hidManager.protocol.state); // HID off in the settings
        assertEquals(4, EngineBridge.status); // no cached engine
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == first.receiver
                && w.intentFilter.hasAction("ru.dalbedor.service.command_send_bytes")));
        Notification n = shadowOf(first).getLastForegroundNotification();
        assertEquals("Нет подключения", n.extras.getString(Notification.EXTRA_TEXT));

        settings(app, 1, 2); // invalid: replaced by the defaults
        DalbedorService s = Robolectric.buildService(DalbedorService.class).create().startCommand(0, 1).get();
        byte[] defaults = {4, 10, 10, 11, 10, 10, 1};
        assertArrayEquals(defaults, ProtocolConfig.settingsBytes);
        // The defaults are also written back to the preferences, not just used.
        assertArrayEquals(defaults, Base64.decode(app.getSharedPreferences("dalbedorServiceSettings", 0)
                .getString("dalbedorServiceSettings", null), 0));
        assertEquals(6, s.hub.hidManager.protocol.state); // HID on, no device
        assertEquals(8, ((ConnectionState) s.hub.cdcManager.state).state); // CDC on, no device
    }

    @Test
    public void hidAsksPermissionThenConnectsAndReassemblesPackets() throws Exception {
        UsbManager um = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice dev = device(8);
        shadowOf(um).addOrUpdateUsbDevice(dev, false);
        ServiceController<DalbedorService> c = Robolectric.buildService(DalbedorService.class).create().startCommand(0, 1);
        DalbedorService s = c.get();
        // The device is present but not permitted, so HID stops at state 14.
        assertEquals(14, s.hub.hidManager.protocol.state);

        shadowOf(um).addOrUpdateUsbDevice(dev, true);
        // Once permission is granted, a second start command connects: HID reaches state 2, the
        // bridge thread runs and USB_HID becomes active.
        c.startCommand(0, 2);
        assertEquals(2, s.hub.hidManager.protocol.state);
        assertTrue(s.hub.bridge.thread.isAlive());
        assertEquals(ConnectionType.USB_HID, s.hub.activeType);
        assertEquals("0 5 ", nextReport(s));

        UsbDeviceConnection conn = s.hub.hidManager.connection;
        // Parts 42 "1 2", 43 " 3" and 44 " 4" are joined before broadcasting, giving "1 2 3 4".
        shadowOf(conn).writeIncomingData(packet(42, "1 2"));
        shadowOf(conn).writeIncomingData(packet(43, " 3"));
        shadowOf(conn).writeIncomingData(packet(44, " 4"));
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("1 2 3 4", new String(shadowOf(app).getBroadcastIntents().get(0).getByteArrayExtra("hid")));
    }

    @Test
    public void receivedFrameGoesToBroadcastDartCountAndHud() throws Exception {
        DalbedorService s = hidService();
        // A single-part report 41 goes to Dart, to the rx_data broadcast under "hid", into the
        // SUCCESS_IN count and onto a toast that shows its last number, 25.
        shadowOf(s.hub.hidManager.connection).writeIncomingData(packet(41, "4 3 0 25"));
        await(() -> dart.contains("data:4 3 0 25"));
        Intent b = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.example.sonora_bs.rx_data", b.getAction());
        assertEquals("4 3 0 25", new String(b.getByteArrayExtra("hid")));
        assertEquals(1, s.hub.hidManager.protocol.countFor(ConnectionStatus.SUCCESS_IN));
        await(() -> "25".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stateChangesReachDartAndHoldTheDisplay() throws Exception {
        DalbedorService s = hidService();
        // Connecting sends Dart a get_connection line and takes the wake lock. Disconnecting sends
        // a changed line and releases the lock.
        assertTrue(dart.contains("service:get_connection 1 1 1 1 0 0 0 0"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        s.hub.disconnectDevice(ConnectionType.USB_HID, 11);
        assertTrue(dart.contains("service:get_connection 1 3 3 3 0 2 0 0"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void commandsFromBroadcastsAndDartReachTheLink() throws Exception {
        DalbedorService s = hidService();
        app.sendBroadcast(new Intent("ru.dalbedor.service.command_send").putExtra("data", "1 2"));
        // Idling the main looper delivers the broadcast to the service's receiver before the
        // report is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 2", nextReport(s));
        app.sendBroadcast(new Intent("ru.dalbedor.service.command_send_bytes").putExtra("data", new byte[]{'7', '8'}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("78", nextReport(s));

        List<String> answers = new ArrayList<>();
        channel.PendingResult result = new channel.PendingResult() {
            public void success(Object o) { answers.add("ok"); }
            public void error(String c, String m, Object d) { answers.add(c); }
            public void notImplemented() { answers.add("none"); }
        };
        String ch = "com.dalbedor.exchange.dart.android";
        engine.executor.messenger.invokeFromDart(ch, new MethodCall("command_send", "3 4"), result);
        assertEquals("3 4", nextReport(s));
        engine.executor.messenger.invokeFromDart(ch, new MethodCall("command_send_bytes", new byte[]{'9'}), result);
        assertEquals("9", nextReport(s));
        dart.clear();
        engine.executor.messenger.invokeFromDart(ch, new MethodCall("get_connection", null), result);
        // get_connection answers with three lines, starting 1, 2 and 3, rather than a single
        // reply.
        assertEquals(Arrays.asList("service:get_connection 1 1 1 1 0 5 0 0",
                "service:get_connection 2 5 5 5 0 0 0 0", "service:get_connection 3 0 0 0 0 0 0 0"), dart);
        engine.executor.messenger.invokeFromDart(ch, new MethodCall("other", null), result);
        // The three known methods answer with success, and the unknown one answers notImplemented.
        assertEquals(Arrays.asList("ok", "ok", "ok", "none"), answers);
    }

    @Test
    public void detachDestroyAndTaskRemoval() throws Exception {
        DalbedorService s = hidService();
        // The detached device is device(7), not the connected device(6), yet HID still drops to
        // state 4 and no type stays active.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device(7)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, s.hub.hidManager.protocol.state);
        assertEquals(ConnectionType.NONE, s.hub.activeType);

        ServiceController<DalbedorService> c = Robolectric.buildService(DalbedorService.class);
        s = c.create().startCommand(0, 1).get();
        assertEquals(2, s.hub.hidManager.protocol.state);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        c.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(4, s.hub.hidManager.protocol.state);
        assertEquals(5, EngineBridge.status);
        assertTrue(engine.destroyed);
        // A final copy of s for the lambda, since s was reassigned above.
        DalbedorService gone = s;
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == gone.receiver));

        shadowOf(app).clearStartedServices();
        // Removing the task starts the service again.
        s.onTaskRemoved(null);
        assertEquals(DalbedorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void appStartHidesTheHudToastAndAppCloseShowsItAgain() throws Exception {
        DalbedorService s = hidService();
        // While the app reports "app start", frames still reach Dart, EngineBridge.status is 1 and
        // no toast is shown.
        app.sendBroadcast(new Intent("ru.dalbedor.service.flutter_app_state").putExtra("state", "app start"));
        shadowOf(s.hub.hidManager.connection).writeIncomingData(packet(41, "4 3 0 25"));
        await(() -> dart.contains("data:4 3 0 25"));
        assertEquals(1, EngineBridge.status);
        app.sendBroadcast(new Intent("ru.dalbedor.service.flutter_app_state").putExtra("state", "app close"));
        shadowOf(s.hub.hidManager.connection).writeIncomingData(packet(41, "4 3 0 26"));
        await(() -> "26".equals(ShadowToast.getTextOfLatestToast()));
        // Only one toast is shown in all: the "26" after "app close", and none for 25.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void destroyStopsTheBluetoothRetry() throws Exception {
        settings(app, 4, 11, 10, 10, 10, 10, 1);
        bonded(app, "Sample Sound Box");
        ServiceController<DalbedorService> c = Robolectric.buildService(DalbedorService.class).create().startCommand(0, 1);
        DalbedorService s = c.get();
        await(() -> s.hub.sppManager.state.state == 2);
        c.destroy();
        // Even after 20 seconds of main-looper time, a short sleep and a further idle, the
        // destroyed service's link stays at state 4, so no retry ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, s.hub.sppManager.state.state);
    }

    @Test
    public void unnamedBondedDeviceIsSkipped() {
        settings(app, 4, 11, 10, 10, 10, 10, 1);
        bonded(app, null);
        DalbedorService s = Robolectric.buildService(DalbedorService.class).create().startCommand(0, 1).get();
        // A bonded device with no name is not used, which leaves the SPP state at 6.
        assertEquals(6, s.hub.sppManager.state.state);
    }
}
