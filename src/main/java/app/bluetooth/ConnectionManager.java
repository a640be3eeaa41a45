/*
 * Holds the Bluetooth SPP side of the device link: the adapter, the RFCOMM socket, the reader
 * thread, the link state and the threads used to connect. DeviceController.connectDevice creates
 * the socket and hands it to ConnectTask on the executor. ConnectTask reports back through
 * resultHandler on the main thread and installs the ReaderThread.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import dalbedor.Service.DalbedorService;

import common.ScrollRunnable;

import protocol.ConnectionType;
import protocol.ProtocolConfig;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConnectionManager {
    public final UUID sppUuid;
    /**
     * Null when the device has no Bluetooth; connectDevice then sets state 15.
     */
    public final BluetoothAdapter adapter;
    public BluetoothSocket socket;
    public final DeviceController controller;
    public ReaderThread readerThread;
    public final ConnectionState state;
    public final Handler mainHandler;
    /**
     * Volatile guard so that startConnect posts connectRunnable at most once while this stays
     * true.
     */
    public volatile boolean connecting;
    public final ScrollRunnable connectRunnable;
    /**
     * True from the moment connectDevice submits a connect until ConnectTask's result step clears
     * it; while it is set, connectDevice starts no second attempt.
     */
    public boolean connectPending;
    public final ExecutorService executor;
    public final Handler resultHandler;
    public final DalbedorService service;

    public ConnectionManager(DalbedorService service, DeviceController controller) {
        this.sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        this.socket = null;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.connecting = false;
        this.connectRunnable = new ScrollRunnable(9, this);
        this.connectPending = false;
        // A single worker thread, so blocking connect calls never overlap and never run on the
        // main thread.
        this.executor = Executors.newSingleThreadExecutor();
        this.resultHandler = new Handler(Looper.getMainLooper());
        this.controller = controller;
        this.state = new ConnectionState(ConnectionType.BLUETOOTH_SPP);
        this.service = service;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        startConnect();
    }

    public final void startConnect() {
        if (this.connecting) {
            return;
        }
        // Posts only when SPP is enabled in settingsBytes[3], the same flag connectDevice checks; only
        // then is connecting set, so a later call can still start.
        if (ProtocolConfig.settingsBytes[3] == 10) {
            this.connecting = true;
            this.mainHandler.post(this.connectRunnable);
        }
    }
}
