/*
 * Reads newline-ended frames from a connected SPP socket on its own thread until stopped is set.
 * Each line becomes a Frame; frames with a good CRC are queued on the controller's bridge, and a
 * sender that asks for a reply gets one byte back. Errors reach the main thread through postStatus
 * and the kind-0 MessageHandler, while a lost link posts a TeardownRunnable to the manager's
 * resultHandler.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.TeardownRunnable;

import protocol.ConnectionStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class ReaderThread extends Thread {
    public final ConnectionManager manager;
    public final InputStream input;
    public final OutputStream output;
    /**
     * Volatile because disconnectDevice sets it from another thread. It is checked only between
     * reads, so a blocked readLine ends only when the socket closes.
     */
    public volatile boolean stopped;
    public final MessageHandler handler = new MessageHandler(this, Looper.getMainLooper(), 0);

    public ReaderThread(ConnectionManager connectionManager, BluetoothSocket bluetoothSocket) {
        this.manager = connectionManager;
        InputStream inputStream = null;
        // If either stream cannot be fetched, its field stays null.
        OutputStream outputStream = null;
        try {
            inputStream = bluetoothSocket.getInputStream();
            outputStream = bluetoothSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.input = inputStream;
        this.output = outputStream;
    }

    public final void postStatus(ConnectionStatus connectionStatus) {
        MessageHandler messageHandler = this.handler;
        Message message = messageHandler.obtainMessage();
        message.obj = connectionStatus;
        messageHandler.sendMessage(message);
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        ConnectionStatus connectionStatus = ConnectionStatus.ERROR_IN;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.input));
        // CRC of the last queued frame, used to drop repeats of acked frames. It starts at 0, so a
        // first acked frame whose CRC is 0 is dropped as well.
        int lastChecksum = 0;
        while (!this.stopped) {
            try {
                String line = bufferedReader.readLine();
                // End of stream: the remote side closed the link, so the reader ends and, unless
                // a disconnect stopped it, drops the link.
                if (line == null) {
                    if (!this.stopped) {
                        this.manager.resultHandler.post(new TeardownRunnable(3, this));
                    }
                    break;
                }
                // A header alone needs four characters, so shorter lines are skipped.
                if (line.length() <= 3) {
                    continue;
                } else {
                    try {
                        Frame frame = new Frame(line);
                        int checksum = frame.checksum;
                        if (checksum != -1) {
                            if (frame.hasAck) {
                                // An acked frame with the same CRC as the last queued one is not
                                // queued again, but a request still gets its reply.
                                if (lastChecksum != checksum) {
                                    this.manager.controller.bridge.queue.add(frame);
                                    lastChecksum = frame.checksum;
                                }
                            } else {
                                this.manager.controller.bridge.queue.add(frame);
                                lastChecksum = frame.checksum;
                            }
                            // A frame that passed the CRC gets reply 6, whether queued or
                            // repeated; a failed CRC gets 33 and also posts ERROR_IN.
                            if (frame.hasRequest) {
                                this.output.write(6);
                            }
                        } else if (frame.hasRequest) {
                            this.output.write(33);
                            postStatus(connectionStatus);
                        }
                    } catch (Exception e) {
                        // Bad Base64 or any other parse error posts ERROR_IN, and reading goes on.
                        Log.d("bluetooth", "отключился");
                        postStatus(connectionStatus);
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                // A read error posts a teardown to the main thread; the loop itself continues
                // until stopped is set.
                this.manager.resultHandler.post(new TeardownRunnable(3, this));
            }
        }
    }
}
