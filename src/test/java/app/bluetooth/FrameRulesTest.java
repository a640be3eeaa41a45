/*
 * Checks the two framing rules of the link layer: PacketAssembler joining HID reports by their
 * command byte, and Frame parsing an SPP line into flags, checksum and payload. p builds a report
 * whose byte 0 is 2, byte 1 the command and byte 2 the declared length, followed by that many fill
 * bytes.
 */
package app.bluetooth;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PacketAssembler (HID reports) and Frame (SPP lines). */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    /**
     * Math.max keeps a negative length from making a negative array size, while byte 2 still
     * carries the raw value.
     */
    static byte[] p(int cmd, int len, int fill) {
        byte[] b = new byte[3 + Math.max(len, 0)];
        b[0] = 2;
        b[1] = (byte) cmd;
        b[2] = (byte) len;
        java.util.Arrays.fill(b, 3, b.length, (byte) fill);
        return b;
    }

    @Test
    public void assemblerSingleMultiPartOversizeAndTimeout() {
        PacketAssembler a = new PacketAssembler();
        assertArrayEquals(new byte[]{7, 7}, a.parsePacket(p(41, 2, 7), 0));
        assertNull(a.parsePacket(p(42, 2, 1), 0));
        assertNull(a.parsePacket(p(43, 1, 2), 100));
        // Parts 42 [1,1], 43 [2] and 44 [3] join in order into [1,1,2,3], and the timestamps 0,
        // 100 and 200 stay close enough to keep the message open.
        assertArrayEquals(new byte[]{1, 1, 2, 3}, a.parsePacket(p(44, 1, 3), 200));
        assertNull(a.parsePacket(p(44, 1, 3), 300)); // no message open

        assertNull(a.parsePacket(p(41, 63, 1), 0)); // a packet holds at most 62 bytes
        for (int i = 0; i < 4; i++) assertNull(a.parsePacket(p(i == 0 ? 42 : 43, 62, 1), 0));
        assertNull(a.parsePacket(p(44, 62, 1), 0)); // 310 bytes: over the 255 cap, dropped
        assertFalse(a.collecting);

        assertNull(a.parsePacket(p(42, 2, 1), 1000));
        assertNull(a.parsePacket(p(44, 1, 3), 3000)); // the open part is 2000 old: dropped
        assertFalse(a.collecting);
    }

    @Test
    public void frameTextBase64AndBadCrc() {
        // CRC-16 (0xA001 reflected, from 0xFFFF) of "123456789" is 0x4B37: header 0xE1 ('!' + ack + request), 0x4B, 0x37.
        Frame text = new Frame("4Us3123456789");
        assertEquals(0x4B37, text.checksum);
        assertTrue(text.hasAck && text.hasRequest);
        assertEquals("123456789", new String(text.payload.array()));

        Frame bytes = new Frame("AT+SPPSEND=1,JUs3" + android.util.Base64.encodeToString("123456789".getBytes(), 2));
        assertEquals(0x4B37, bytes.checksum);
        assertFalse(bytes.hasAck || bytes.hasRequest);
        assertEquals("123456789", new String(bytes.payload.array()));

        // The last digit of the body no longer matches the header's CRC, so checksum reads -1.
        assertEquals(-1, new Frame("IUs3123456780").checksum);
    }
}
