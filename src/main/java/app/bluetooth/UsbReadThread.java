/*
 * Reads HID reports from the link's input endpoint in a loop and turns each complete payload into
 * a frame on the controller's bridge queue. Each pass queues one UsbRequest into a reused buffer,
 * waits for it, and feeds the bytes to a PacketAssembler that returns a payload only when one is
 * complete. The loop ends when stopped is set, when the link's connection or request becomes null,
 * or on an exception, which disconnects the device.
 */
package app.bluetooth;

import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import protocol.ConnectionType;
import platform.UsbCompat;

public final class UsbReadThread extends Thread {
    public final UsbLink owner;
    public volatile boolean stopped;
    public final ByteBuffer buffer;
    public final int packetSize;
    public final PacketAssembler decoder;

    /**
     * Requires link.inEndpoint to be set before construction.
     */
    public UsbReadThread(UsbLink link) {
        this.owner = link;
        // The buffer always holds at least one full 65-byte report.
        this.packetSize = Math.max(65, link.inEndpoint.getMaxPacketSize());
        // A 64-byte endpoint gives a 65-byte buffer; a 512-byte endpoint gives a 512-byte one.
        this.buffer = ByteBuffer.allocate(this.packetSize);
        this.decoder = new PacketAssembler();
    }

    @Override
    public void run() {
        try {
            while (!this.stopped) {
                UsbLink m = this.owner;
                // UsbLink.release sets both fields to null, which ends this loop on its next pass.
                if (m.connection == null || m.request == null) {
                    break;
                }
                ByteBuffer v = this.buffer;
                ((Buffer) v).clear();
                if (Build.VERSION.SDK_INT >= 26) {
                    UsbCompat.queueRequest(this.owner.request, v);
                } else {
                    this.owner.request.queue(v, this.packetSize);
                }
                // requestWait returns whichever queued request completed; if it is a different
                // one, this pass is skipped and the read is queued again.
                UsbRequest result = this.owner.connection.requestWait();
                if (result != this.owner.request) {
                    continue;
                }

                ((Buffer) this.buffer).flip();
                byte[] packet = new byte[this.buffer.remaining()];
                this.buffer.get(packet);

                // A null result means the assembler has no complete payload yet; each packet is
                // passed with the current elapsed-time stamp.
                byte[] payload = this.decoder.parsePacket(packet, SystemClock.elapsedRealtime());
                if (payload != null) {
                    Frame msg = new Frame(ConnectionType.USB_HID, ')', payload.length);
                    msg.payload.put(payload);
                    this.owner.controller.bridge.queue.add(msg);
                }
            }
        } catch (Exception ex) {
            // The thread ends after disconnecting and is not restarted here.
            this.owner.controller.disconnectDevice(ConnectionType.USB_HID, 11);
        }
    }
}
