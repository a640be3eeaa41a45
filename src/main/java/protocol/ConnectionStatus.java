/*
 * Defines seven link events whose declaration order carries meaning, so reordering changes
 * ordinals.
 */
package protocol;

/** Link events; ConnectionState counts ordinals 3 to 6 as in, out, in-error and out-error. */
public enum ConnectionStatus {
    NONE,
    CONNECTED,
    DISCONNECTED,
    SUCCESS_IN,
    SUCCESS_OUT,
    ERROR_IN,
    ERROR_OUT
}
