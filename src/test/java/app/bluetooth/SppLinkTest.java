/*
 * Drives the Bluetooth SPP link through a running DalbedorService. setUp stores settings and a
 * bonded device under the saved name, starts the service, waits for state 2 and consumes the first
 * frame. The test reads what the service writes from the socket's output sink and puts incoming
 * lines into its input feeder. Outgoing frames are byte 2, a kind character, 100, the body and
 * byte 4, and each incoming line is answered with one byte.
 */
package app.bluetooth;

import static dalbedor.Service.DalbedorServiceTest.await;
import static dalbedor.Service.DalbedorServiceTest.dart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import dalbedor.Service.DalbedorService;
import dalbedor.Service.DalbedorServiceTest;
import engine.EngineCache;
import protocol.ConnectionStatus;

import java.io.DataInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The SPP link through the service, with a bonded device whose socket is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class SppLinkTest {
    Application app;
    /**
     * Created before the service starts, and the service's connect ends up on this same socket,
     * which is why its sink shows the service's writes.
     */
    BluetoothSocket socket;
    InputStream sent;
    DalbedorService s;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // dart and the engine cache are static, so they are emptied before each test to keep calls
        // and engines from earlier tests out.
        dart.clear();
        EngineCache.getInstance().engines.clear();
        DalbedorServiceTest.dartSide(app);
        DalbedorServiceTest.settings(app, 4, 11, 10, 10, 10, 10, 1);
        app.getSharedPreferences("dalbedorBluetoothName", 0).edit().putString("dalbedorBluetoothName", "Box 7").commit();
        BluetoothDevice d = DalbedorServiceTest.bonded(app, "Box 7");
        socket = d.createRfcommSocketToServiceRecord(UUID.randomUUID());
        sent = shadowOf(socket).getOutputStreamSink();
        s = Robolectric.buildService(DalbedorService.class).create().startCommand(0, 1).get();
        await(() -> s.hub.sppManager.state.state == 2);
        assertArrayEquals(new byte[]{2, '!', 100, '0', ' ', '5', ' ', 4}, read(8));
    }

    byte[] read(int n) throws Exception {
        // Waits until n bytes have arrived, so readFully never blocks past await's limit; an
        // exception from available counts as not yet.
        await(() -> { try { return sent.available() >= n; } catch (Exception e) { return false; } });
        byte[] b = new byte[n];
        new DataInputStream(sent).readFully(b);
        return b;
    }

    /** An incoming line: Base64 header (flags | kind, CRC-16 big-endian) then the body. */
    static String line(int flags, char kind, int crc, String body) {
        // For example, flags 0x40 with kind '!' give a first header byte of 0x61, followed by the
        // CRC's high and low bytes.
        return Base64.encodeToString(new byte[]{(byte) (flags | kind), (byte) (crc >> 8), (byte) crc}, Base64.NO_WRAP) + body + "\n";
    }

    /**
     * CRC-16 with the reflected polynomial 0xA001, starting from 0xFFFF and with no final XOR, the
     * same check that FrameRulesTest gives as 0x4B37 for "123456789".
     */
    static int crc(byte[] data) {
        int c = 0xFFFF;
        for (byte b : data) {
            c ^= b & 255;
            for (int i = 0; i < 8; i++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
        }
        return c;
    }

    @Test
    public void sppSendsFramesAndChecksLinesComingIn() throws Exception {
        // sendData answers 9 when the frame is sent, and kind 1 sends the text as it is under '!'.
        assertEquals(9, s.hub.sendData(1, "ab", new byte[0]));
        assertArrayEquals(new byte[]{2, '!', 100, 'a', 'b', 4}, read(6));
        // Kind 0 sends the bytes as Base64 under '%', so {1,2,3} becomes "AQID".
        assertEquals(9, s.hub.sendData(0, "", new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{2, '%', 100, 'A', 'Q', 'I', 'D', 4}, read(8));

        java.io.OutputStream in = shadowOf(socket).getInputStreamFeeder();
        in.write(line(0x40, '!', crc("4 3 0 7".getBytes()), "4 3 0 7").getBytes());
        // A line whose CRC matches is answered with byte 6, forwarded to Dart, broadcast under the
        // "bt" extra and counted as SUCCESS_IN.
        assertEquals(6, read(1)[0]);
        await(() -> dart.contains("data:4 3 0 7"));
        assertEquals("4 3 0 7", new String(shadowOf(app).getBroadcastIntents().get(0).getByteArrayExtra("bt")));
        assertEquals(1, s.hub.sppManager.state.countFor(ConnectionStatus.SUCCESS_IN));

        // With a wrong CRC the answer is '!', the count goes to ERROR_IN and the body never
        // reaches Dart.
        in.write(line(0x40, '!', 1234, "4 3 0 8").getBytes());
        assertEquals('!', read(1)[0]);
        await(() -> s.hub.sppManager.state.countFor(ConnectionStatus.ERROR_IN) == 1);
        assertFalse(dart.contains("data:4 3 0 8"));
    }

    @Test
    public void sendDataLimits() throws Exception {
        String text = new String(new char[254]).replace('\0', 'x');
        // 255 characters is one over the limit, so sendData answers 10 and writes nothing; 254
        // characters go out with 4 framing bytes, 258 in all.
        assertEquals(10, s.hub.sendData(1, text + "x", new byte[0]));
        assertEquals(0, sent.available());
        assertEquals(9, s.hub.sendData(1, text, new byte[0]));
        assertEquals(258, read(258).length);
        // A 255-byte body is refused and counted as ERROR_OUT. 254 bytes encode to 85 Base64
        // quads, which is 340 characters, so the frame is 344 bytes and ends in byte 4.
        assertEquals(10, s.hub.sendData(0, "", new byte[255]));
        await(() -> s.hub.sppManager.state.countFor(ConnectionStatus.ERROR_OUT) == 1);
        assertEquals(0, sent.available());
        assertEquals(9, s.hub.sendData(0, "", new byte[254]));
        assertEquals(4, read(344)[343]);
    }

    @Test
    public void readFailureDropsLink() throws Exception {
        Thread writer = new Thread(() -> { // the pipe breaks once its writer has ended
            try { shadowOf(socket).getInputStreamFeeder().write('x'); } catch (java.io.IOException e) { }
        });
        writer.start();
        writer.join();
        await(() -> s.hub.sppManager.state.state == 4);
    }

    @Test
    public void remoteCloseDropsLinkAndEndsReader() throws Exception {
        ReaderThread reader = s.hub.sppManager.readerThread;
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> s.hub.sppManager.state.state == 4);
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void bluetoothOffDropsLinkAndStopsRetryOnStartsAgain() throws Exception {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, s.hub.sppManager.state.state);
        // connecting is false, so the retry stopped along with the link, and 20 seconds of idle
        // time bring no reconnect while Bluetooth stays off.
        assertFalse(s.hub.sppManager.connecting);
        shadowOf(socket).getInputStreamFeeder().close(); // ends the old reader
        ShadowBluetoothDevice.reset(); // the next connect gets a fresh socket
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(4, s.hub.sppManager.state.state);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Turning Bluetooth on again starts a connect without another start command.
        await(() -> s.hub.sppManager.state.state == 2);
    }
}
