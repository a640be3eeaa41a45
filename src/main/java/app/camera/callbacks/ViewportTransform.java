/*
 * Immutable transform for the parking guides. The constructor limits offsets to -0.5 to 0.5 and
 * scales to 0.4 to 2, and it throws before any out-of-range instance can exist.
 */
package app.camera.callbacks;

public final class ViewportTransform {
  public final float offsetX;
  public final float offsetY;
  public final float scaleX;
  public final float scaleY;

  public ViewportTransform(float offsetX, float offsetY, float scaleX, float scaleY) {
    requireInRange(offsetX, -0.5f, 0.5f);
    this.offsetX = offsetX;
    requireInRange(offsetY, -0.5f, 0.5f);
    this.offsetY = offsetY;
    requireInRange(scaleX, 0.4f, 2f);
    this.scaleX = scaleX;
    requireInRange(scaleY, 0.4f, 2f);
    this.scaleY = scaleY;
  }

  public static void requireInRange(float value, float min, float max) {
    // NaN is checked explicitly because it fails every comparison and would otherwise pass the
    // range test.
    if (Float.isNaN(value) || Float.isInfinite(value) || value < min || value > max) {
      throw new IllegalArgumentException("Некорректное положение или размер парковочных линий");
    }
  }

  // Scales around the horizontal centre, then shifts by the offset.
  public float mapX(float normalized) {
    return 0.5f + offsetX + (normalized - 0.5f) * scaleX;
  }

  // Scales around y = 0.695, then shifts by the offset.
  public float mapY(float normalized) {
    return 0.695f + offsetY + (normalized - 0.695f) * scaleY;
  }
}
