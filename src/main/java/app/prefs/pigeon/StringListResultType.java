/*
 * Plain enum with no fields; its declaration order gives the values ordinals 0, 1 and 2.
 */
package app.prefs.pigeon;

/** How a stored string list was found: JSON-encoded, in the platform encoding, or not a list. */
public enum StringListResultType {
    JSON_ENCODED,
    PLATFORM_ENCODED,
    UNEXPECTED_STRING
}
