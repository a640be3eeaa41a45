/*
 * Reassembles payloads from short packets made of 0x02, a command byte, a length from 1 to 62,
 * then the data; bytes past that length are ignored. Command 41 carries a whole payload. 42 starts
 * a collection, 43 extends it, and 44 ends it and returns the joined data, up to 255 bytes. Any
 * invalid packet discards a partial collection.
 */
package app.bluetooth;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class PacketAssembler {
    public long lastTime;
    public boolean collecting;
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream(255);

    public final byte[] parsePacket(byte[] buf, long time) {
        // A collection idle for 2000 of the caller's time units is dropped. For example,
        // [2,42,2,a,b] followed by [2,44,1,c] returns abc.
        if (this.collecting && time - this.lastTime >= 2000) {
            reset();
        }
        if (buf.length < 3 || buf[0] != 2) {
            reset();
            return null;
        }
        int cmd = buf[1] & 0xff;
        int len = buf[2] & 0xff;
        if (len == 0 || len > 62 || buf.length < len + 3) {
            reset();
            return null;
        }
        if (cmd == 41) {
            reset();
            return Arrays.copyOfRange(buf, 3, 3 + len);
        }
        if (cmd == 42) {
            reset();
            this.collecting = true;
        } else if (cmd != 43 && cmd != 44 || !this.collecting) {
            reset();
            return null;
        }
        ByteArrayOutputStream bos = this.buffer;
        if (bos.size() + len > 255) {
            reset();
            return null;
        }
        bos.write(buf, 3, len);
        this.lastTime = time;
        if (cmd == 44) {
            byte[] out = bos.toByteArray();
            reset();
            return out;
        }
        return null;
    }

    public final void reset() {
        this.buffer.reset();
        this.collecting = false;
    }
}
