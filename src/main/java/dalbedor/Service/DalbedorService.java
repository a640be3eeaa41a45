/*
 * A background service that loads protocol settings into the static ProtocolConfig and builds the
 * device controller, engine bridge and USB event receiver. onCreate registers the receiver for
 * command, Bluetooth and USB broadcasts. Each start command attaches the bridge to a cached
 * Flutter engine through two method channels, then starts SPP, USB CDC and USB HID connections and
 * the USB router. onDestroy undoes this in turn: it closes the display lock, disconnects all three
 * links, sets status 5, destroys the engine and unregisters the receiver. Removing the task
 * restarts the service.
 */
package dalbedor.Service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import messaging.EngineBridge;
import messaging.MethodChannel;

import compat.ReceiverCompat;

import hud.HudController;

import app.camera.callbacks.UsbEventReceiver;

import protocol.ProtocolConfig;
import protocol.ConnectionType;

import app.bluetooth.DeviceController;

import engine.DartEngine;
import engine.EngineCache;

public class DalbedorService extends Service {

    public DeviceController hub;
    public UsbEventReceiver receiver;
    private final Intent i = new Intent("ru.dalbedor.service.command_send_to_interface");
    // Engine
    public EngineBridge bridge;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Сохраняем настройки/формируем рабочие данные из настроек
        ProtocolConfig.appContext = getApplicationContext();
        ProtocolConfig.settings = getSharedPreferences("dalbedorServiceSettings", MODE_PRIVATE);
        // Keeping the display on while connected defaults to true when nothing is stored.
        ProtocolConfig.keepDisplay = ProtocolConfig.settings.getBoolean("keepDisplayWhileConnected", true);

        // The settings are kept as Base64 text under a key that has the same name as the
        // preferences file.
        String encodedConfig = ProtocolConfig.settings.getString("dalbedorServiceSettings", null);
        boolean useDefaults = true;
        if (encodedConfig != null) {
            try {
                ProtocolConfig.settingsBytes = Base64.decode(encodedConfig, Base64.DEFAULT);
                // Stored bytes are kept only when they are non-empty and begin with 4; anything
                // else falls back to the defaults.
                if(ProtocolConfig.settingsBytes.length != 0 && ProtocolConfig.settingsBytes[0] == 4) {
                    useDefaults=false;
                }
            } catch (IllegalArgumentException e) {
               // Text that is not valid Base64 also falls back to the defaults.
               useDefaults = true;
            }
        }
        // stored settings missing or invalid: write the defaults
        if(useDefaults) {
            // The default array also begins with 4, so on the next start it passes the check above
            // and is reused.
            ProtocolConfig.settingsBytes = new byte[7];
            ProtocolConfig.settingsBytes[0] = 4;
            ProtocolConfig.settingsBytes[1] = 10;
            ProtocolConfig.settingsBytes[2] = 10;
            ProtocolConfig.settingsBytes[3] = 11;
            ProtocolConfig.settingsBytes[4] = 10;
            ProtocolConfig.settingsBytes[5] = 10;
            ProtocolConfig.settingsBytes[6] = 1;
            String encoded = Base64.encodeToString(ProtocolConfig.settingsBytes, Base64.DEFAULT);
            ProtocolConfig.settings.edit().putString("dalbedorServiceSettings", encoded).apply();
        }
        ProtocolConfig.bluetoothPrefs = getSharedPreferences("dalbedorBluetoothName", MODE_PRIVATE);
        ProtocolConfig.bluetoothName = ProtocolConfig.bluetoothPrefs.getString("dalbedorBluetoothName", "Sample Sound Box");
        // With no stored name, getString returns the default, and this branch writes it back so
        // the preference exists from then on.
        if ("Sample Sound Box".equals(ProtocolConfig.bluetoothName)) {
            ProtocolConfig.bluetoothName = "Sample Sound Box";
            SharedPreferences.Editor editor = ProtocolConfig.bluetoothPrefs.edit();
            editor.putString("dalbedorBluetoothName", "Sample Sound Box");
            editor.apply();
        }
        // The order matters: the hub needs the HUD, and both the bridge and the receiver need the
        // hub.
        HudController hud = new HudController(this);
        hub = new DeviceController(this, this, hud);
        bridge = new EngineBridge(this, hub, hud);
        receiver = new UsbEventReceiver(hub);
        // Создание и регистрация BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("ru.dalbedor.service.command_send");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("ru.dalbedor.service.stm_check");
        filter.addAction("ru.dalbedor.service.command_send_bytes");
        filter.addAction("ru.dalbedor.service.flutter_app_state");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.register33(this, receiver, filter);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {

        hub.displayLock.close();
        hub.disconnectDevice(ConnectionType.BLUETOOTH_SPP, 12);
        // Removing the pending SPP connect runnable and clearing the flag keeps a reconnect from
        // running after teardown.
        hub.sppManager.mainHandler.removeCallbacks(hub.sppManager.connectRunnable);
        hub.sppManager.connecting = false;
        hub.disconnectDevice(ConnectionType.USB_CDC, 12);
        hub.disconnectDevice(ConnectionType.USB_HID, 11);
        EngineBridge.status = 5;
        // The engine is null if no start command ever set one.
        if (bridge.engine != null) {
            ((DartEngine) bridge.engine).destroy();
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            bridge.engine = new DartEngine((DalbedorService) bridge.service,
                    null,
                    new io.flutter.plugin.platform.FlutterLoader(),
                    true,
                    false);
            // The service talks through the activity's cached engine, so the one made here is
            // released before it is replaced.
            ((DartEngine) bridge.engine).destroy();
            // If the cache holds no engine under this id, the cast below dereferences null, and
            // the catch sets status 4.
            bridge.engine = EngineCache.getInstance().engines.get("dalbedor_engine_id");

            // Calls coming in from Dart are handled by the bridge, and the second channel is kept
            // on the bridge for sending to Dart.
            new MethodChannel(
                    ((DartEngine) bridge.engine).executor.messenger,
                    "com.dalbedor.exchange.dart.android").setHandler(bridge);
            bridge.outgoing = new MethodChannel(
                    ((DartEngine) bridge.engine).executor.messenger,
                    "com.dalbedor.exchange.android.dart");
            EngineBridge.status = 0;
        } catch (Exception e) {
            EngineBridge.status = 4;
        }
        // The connections run even when the engine setup failed, because they come after the try
        // block.
        hub.connectDevice(ConnectionType.BLUETOOTH_SPP, 12, 12);
        hub.connectDevice(ConnectionType.USB_CDC, 12, 12);
        hub.connectDevice(ConnectionType.USB_HID, 13, 12);
        hub.usbRouter.start();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read here, so a null one does no harm.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // An explicit intent tied to this package restarts the service when the app's task is
        // removed.
        Intent restartServiceIntent = new Intent(getApplicationContext(), DalbedorService.class);
        restartServiceIntent.setPackage(getPackageName());
        startService(restartServiceIntent);
        super.onTaskRemoved(rootIntent);
    }

}
