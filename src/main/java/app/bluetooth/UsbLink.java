/*
 * Owns one USB HID link: its endpoints, connection, read request and read thread, plus a
 * ConnectionState that records each send and each state change. sendPacket writes one report per
 * call and counts the outcome. release closes the USB objects and sets them to null, which also
 * ends a running UsbReadThread on its next pass.
 */
package app.bluetooth;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import dalbedor.Service.DalbedorService;

import protocol.ConnectionStatus;
import protocol.ConnectionType;

public final class UsbLink {
    public final ConnectionState protocol;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbRequest request;
    public final DeviceController controller;
    public final DalbedorService service;
    public UsbReadThread reader;

    public UsbLink(DalbedorService service, DeviceController controller) {
        this.protocol = new ConnectionState(ConnectionType.USB_HID);
        this.controller = controller;
        this.service = service;
    }

    public final int sendPacket(byte[] payload) {
        // Returns 10 for an empty payload, or when the state is not 2, without sending or counting
        // anything.
        if (payload.length == 0 || this.protocol.state != 2) return 10;
        // Report id 1 followed by up to 64 payload bytes.
        byte[] packet = new byte[65];
        packet[0] = 1;
        // Payloads longer than 64 bytes are cut: a 100-byte payload sends bytes 0 to 63, and a
        // 3-byte payload fills packet[1..3] and leaves the other 61 bytes zero.
        for (int i = 0; i < payload.length && i < 64; i += 1) {
            packet[i + 1] = payload[i];
        }
        try {
            // A result of -1 counts as ERROR_OUT and returns 10; any other result counts as
            // SUCCESS_OUT and returns 9.
            if (this.connection.bulkTransfer(this.outEndpoint, packet, packet.length, 1000) == -1) {
                this.protocol.recordEvent(ConnectionStatus.ERROR_OUT);
                return 10;
            }
            this.protocol.recordEvent(ConnectionStatus.SUCCESS_OUT);
            return 9;
        } catch (Exception e) {
            // The disconnect result becomes the new state, setState reports it, and the same state
            // is returned to the caller.
            this.protocol.setState(this.controller.disconnectDevice(ConnectionType.USB_HID, 11));
            return this.protocol.state;
        }
    }

    public final void release() {
        if (this.request != null) {
            try {
                this.request.close();
            } catch (Exception ignored) {}
            this.request = null;
        }
        if (this.connection != null) {
            if (this.usbInterface != null) {
                try {
                    this.connection.releaseInterface(this.usbInterface);
                } catch (Exception ignored) {}
            }
            // Close runs even if releasing the interface threw, because that exception is
            // swallowed.
            this.connection.close();
        }
        // Afterwards every USB field is null, so a later call skips all the close steps.
        this.connection = null;
        this.usbInterface = null;
        this.outEndpoint = null;
        this.inEndpoint = null;
    }
}
