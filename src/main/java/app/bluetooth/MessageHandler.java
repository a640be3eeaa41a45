/*
 * Delivers link events on the looper it is built with; ReaderThread passes the main looper. Status
 * messages record SPP error events in the manager's ConnectionState. Frame messages record a
 * received frame against the link named by the frame's type, then pass the payload to the engine
 * through the host's outgoing channel under the method name "data".
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import engine.ReplyCallback;

import messaging.EngineBridge;
import messaging.MethodChannel;

import protocol.ConnectionStatus;
import protocol.ConnectionType;

/**
 * The meaning of owner depends on kind. For 0, owner is a ReaderThread and messages carry a
 * ConnectionStatus. For any other value, owner is a ReceiverContext and messages carry a Frame.
 */
public final class MessageHandler extends Handler {
    public final int kind;
    public final Object owner;

    public MessageHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 0:
                ReaderThread readerThread = (ReaderThread) this.owner;
                ConnectionStatus connectionStatus = (ConnectionStatus) message.obj;
                // Only the two error statuses are recorded; any other status is ignored.
                if (connectionStatus == ConnectionStatus.ERROR_IN) {
                    readerThread.manager.state.recordEvent(ConnectionStatus.ERROR_IN);
                    return;
                } else if (connectionStatus == ConnectionStatus.ERROR_OUT) {
                    readerThread.manager.state.recordEvent(ConnectionStatus.ERROR_OUT);
                    return;
                } else {
                    return;
                }
            default:
                ReceiverContext receiverContext = (ReceiverContext) this.owner;
                DeviceController deviceController = receiverContext.controller;
                Frame frame = (Frame) message.obj;
                ConnectionType connectionType = frame.type;
                // The frame's type, not the active link, decides which state records SUCCESS_IN;
                // frames parsed from SPP lines always carry BLUETOOTH_SPP.
                if (connectionType == ConnectionType.USB_HID) {
                    deviceController.hidManager.protocol.recordEvent(ConnectionStatus.SUCCESS_IN);
                } else if (connectionType == ConnectionType.USB_CDC) {
                    ((ConnectionState) deviceController.cdcManager.state).recordEvent(ConnectionStatus.SUCCESS_IN);
                } else if (connectionType == ConnectionType.BLUETOOTH_SPP) {
                    deviceController.sppManager.state.recordEvent(ConnectionStatus.SUCCESS_IN);
                }
                EngineBridge binding = receiverContext.host;
                // With no host, the frame is counted but dropped.
                if (binding != null) {
                    // array() returns the whole backing array regardless of position, so the CRC
                    // pass in Frame, which moved the position to the end, does not shorten what is
                    // sent.
                    byte[] array = frame.payload.array();
                    ((MethodChannel) binding.outgoing).send("data", array, new ReplyCallback());
                    return;
                }
                return;
        }
    }
}
