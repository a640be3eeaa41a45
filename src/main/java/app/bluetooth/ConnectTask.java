/*
 * Runs one Bluetooth SPP connect attempt in two steps chosen by kind. Kind 0 runs on the
 * ConnectionManager's single-thread executor, where connectDevice submits it, and makes the
 * blocking socket connect. It then posts a new ConnectTask with kind 1 to the main-looper
 * resultHandler. Kind 1 applies the outcome on the main thread: it clears connectPending, starts a
 * ReaderThread on a live socket, sets the link state and has the DeviceController recompute its
 * active link.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;

import util.FileUtils;

import java.io.IOException;

public final class ConnectTask implements Runnable {
    /**
     * 0 selects the blocking connect step; any other value, here always 1 as posted below, selects
     * the result step.
     */
    public final int kind;
    public final ConnectionManager manager;
    /**
     * For kind 1, the connected socket, or null when the attempt failed or was refused.
     */
    public final BluetoothSocket socket;

    public ConnectTask(ConnectionManager connectionManager, BluetoothSocket bluetoothSocket, int kind) {
        this.kind = kind;
        this.manager = connectionManager;
        this.socket = bluetoothSocket;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BluetoothSocket bluetoothSocket = this.socket;
                ConnectionManager connectionManager = this.manager;
                BluetoothSocket bluetoothSocket2 = null;
                try {
                    // Without the BLUETOOTH_CONNECT grant no connect is attempted: the socket is
                    // closed and a null socket is reported as the result.
                    if (FileUtils.checkPermission(connectionManager.service, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                        bluetoothSocket.close();
                        bluetoothSocket = null;
                    } else {
                        bluetoothSocket.connect();
                    }
                    bluetoothSocket2 = bluetoothSocket;
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        bluetoothSocket.close();
                    } catch (IOException e2) {
                    }
                }
                // Posted back whatever the outcome; an IOException from connect closes the socket
                // and leaves the reported socket null.
                connectionManager.resultHandler.post(new ConnectTask(connectionManager, bluetoothSocket2, 1));
                return;
            default:
                ConnectionManager connectionManager2 = this.manager;
                DeviceController deviceController = connectionManager2.controller;
                ConnectionState connectionState = connectionManager2.state;
                // Cleared before anything else, so connectDevice can start a new attempt after any
                // result, failed or not.
                connectionManager2.connectPending = false;
                BluetoothSocket bluetoothSocket3 = this.socket;
                // A live socket gets a ReaderThread that takes its streams, and the state goes to
                // 2, which updateActiveType treats as a live link; a null socket sets 8 instead.
                if (bluetoothSocket3 != null) {
                    ReaderThread readerThread = new ReaderThread(connectionManager2, bluetoothSocket3);
                    connectionManager2.readerThread = readerThread;
                    if (!readerThread.isAlive()) {
                        connectionManager2.readerThread.start();
                    }
                    connectionState.setState(2);
                } else {
                    connectionState.setState(8);
                }
                // The active type is refreshed first so that updateState sees the new link when it
                // decides whether to start the dispatch thread.
                deviceController.updateActiveType();
                deviceController.updateState();
                return;
        }
    }
}
