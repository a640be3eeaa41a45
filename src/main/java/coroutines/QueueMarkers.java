/*
 * Two shared marker instances, which BufferedQueue compares against by reference.
 */
package coroutines;

import markers.Marker;

public final class QueueMarkers {
    public static final Marker CLOSED = new Marker("CLOSE_HANDLER_CLOSED");
    public static final Marker HANDLER_INVOKED = new Marker("CLOSE_HANDLER_INVOKED");
}
