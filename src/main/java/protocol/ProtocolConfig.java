/*
 * Keeps the service's settings in static fields shared across the app and builds a 256-entry CRC
 * lookup table once, when the class loads.
 */
package protocol;

import android.content.Context;
import android.content.SharedPreferences;

/** Service-wide settings read in DalbedorService.onCreate. */
public final class ProtocolConfig {
    public static Context appContext;
    public static SharedPreferences settings;
    public static SharedPreferences bluetoothPrefs;
    public static String bluetoothName;
    public static boolean keepDisplay;
    public static boolean debug;
    /** Byte 0 is the format (4); bytes 1 to 3 enable HID, CDC and SPP, byte 4 the HUD (10 = on). */
    public static byte[] settingsBytes = new byte[7];
    /** Reflected CRC-16 table (polynomial 0xA001) for the loop in Frame. */
    public static final int[] crcTable = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                // Eight shift steps per byte value: i = 0 stays 0 and i = 1 ends as 0xC0C1; every
                // entry fits in 16 bits.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
            crcTable[i] = crc;
        }
    }
}
