// Stand-in for the USB-serial library's ProbeTable: (vendor, product) pairs mapped to driver classes.
package tables;

import java.util.HashMap;
import java.util.Map;

public final class DeviceTable {
    public final Map<Object, Class> entries = new HashMap<>();

    public DeviceTable(int capacity) {
    }
}
