/*
 * Reordering these constants would shift ordinals and break the match with settingsBytes.
 */
package protocol;

/** The device links; ordinals 1 to 3 match the settings bytes that enable HID, CDC and SPP. */
public enum ConnectionType {
    NONE,
    USB_HID,
    USB_CDC,
    BLUETOOTH_SPP
}
