/*
 * Immutable pairing of a control key, a display title and an integer value.
 */
package app.camera.callbacks;

public final class Preset {
  public final String key;
  public final String title;
  public final int value;

  public Preset(int value, String key, String title) {
    this.key = key;
    this.title = title;
    this.value = value;
  }
}
