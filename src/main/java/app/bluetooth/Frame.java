/*
 * Parses one line received over SPP into a checked frame, or builds an empty frame for sending.
 * The first four characters are Base64 for a three-byte header: byte 0 holds two flag bits and a
 * type, and bytes 1 and 2 hold a CRC over the payload.
 */
package app.bluetooth;

import android.util.Base64;

import protocol.ConnectionType;
import protocol.ProtocolConfig;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class Frame {
    public final boolean hasAck;
    public final boolean hasRequest;
    public final ByteBuffer payload;
    public final ByteBuffer header;
    public final int checksum;
    public final ConnectionType type;

    public Frame(String line) {
        // An AT+SPPSEND prefix is dropped up to and including the first comma (44).
        if (line.startsWith("AT+SPPSEND")) {
            line = line.substring(line.indexOf(44) + 1);
        }
        this.header = ByteBuffer.wrap(Base64.decode(line.substring(0, 4), Base64.DEFAULT));
        String body = line.substring(4);
        // The low six bits give the type. For example, header byte 0xE5 gives 0x25, '%' (a Base64
        // payload), with both the ack bit 7 and the request bit 6 set. '!' keeps the text as
        // UTF-8, and any other type gets the fixed payload "1 1 1".
        char c = (char) (this.header.get(0) & 63);
        if (c == '%') {
            this.payload = ByteBuffer.wrap(Base64.decode(body, Base64.DEFAULT));
        } else if (c == '!') {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            this.payload = ByteBuffer.wrap(bytes, 0, bytes.length);
        } else {
            byte[] bytes2 = "1 1 1".getBytes(StandardCharsets.UTF_8);
            this.payload = ByteBuffer.wrap(bytes2, 0, bytes2.length);
        }
        // Header bytes 1 and 2 form a big-endian CRC, compared with a table-driven CRC over the
        // payload that starts from 65535; a mismatch stores -1.
        int headerCrc = ((this.header.get(1) & 255) << 8) | (this.header.get(2) & 255);
        int crc = 65535;
        while (this.payload.hasRemaining()) {
            byte value = this.payload.get();
            crc = ProtocolConfig.crcTable[(crc ^ value) & 255] ^ (crc >>> 8);
        }
        if (headerCrc == crc) {
            this.checksum = headerCrc;
        } else {
            this.checksum = -1;
        }
        this.hasAck = ((this.header.get(0) >> 7) & 1) == 1;
        this.hasRequest = ((this.header.get(0) >> 6) & 1) == 1;
        this.payload.capacity();
        this.type = ConnectionType.BLUETOOTH_SPP;
    }

    /**
     * Outgoing form with zeroed buffers and a 4-byte header, marked acked and without a valid
     * checksum.
     */
    public Frame(ConnectionType connectionType, char c, int size) {
        this.type = connectionType;
        this.payload = ByteBuffer.allocate(size);
        this.header = ByteBuffer.allocate(4);
        this.hasRequest = false;
        this.hasAck = true;
        this.checksum = -1;
    }
}
