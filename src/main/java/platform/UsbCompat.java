/*
 * Gives a static entry point for queueing a UsbRequest on a ByteBuffer and returns whether it was
 * queued.
 */
package platform;

import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

public final class UsbCompat {
    /** API 26 queue: the request fills the buffer up to its remaining space. */
    public static boolean queueRequest(UsbRequest request, ByteBuffer buffer) {
        return request.queue(buffer);
    }
}
