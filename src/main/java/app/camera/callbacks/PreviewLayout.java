/*
 * Computes the on-screen size and centred position of the camera preview for a given view size,
 * preview resolution, rotation and stretch factor.
 */
package app.camera.callbacks;

public final class PreviewLayout {
  public final int viewWidth;
  public final int viewHeight;
  public final float left;
  public final float top;
  public final int drawWidth;
  public final int drawHeight;

  public PreviewLayout(
      int availableWidth,
      int availableHeight,
      int previewWidth,
      int previewHeight,
      int rotation,
      float stretch) {
    if (availableWidth <= 0
        || availableHeight <= 0
        || previewWidth <= 0
        || previewHeight <= 0) {
      throw new IllegalArgumentException("Preview dimensions must be positive");
    }
    if (!Float.isFinite(stretch) || stretch < 0f || stretch > 1f) {
      throw new IllegalArgumentException("Stretch must be between 0 and 1");
    }
    boolean reverseLandscape = rotation == 90 || rotation == 270;
    int orientedWidth = reverseLandscape ? previewHeight : previewWidth;
    int orientedHeight = reverseLandscape ? previewWidth : previewHeight;
    float baseScale = Math.min(
        (float) availableWidth / orientedWidth,
        (float) availableHeight / orientedHeight);
    // Example: a 1000x500 view and a 640x480 preview at rotation 0 give scale min(1.5625, 1.0417)
    // = 1.0417, so the fitted size is 667x500. With stretch 0.5 the width becomes round(667 + 333
    // * 0.5) = 834, and the preview is drawn at left 83.
    int fittedWidth = Math.max(1, Math.round(previewWidth * baseScale));
    int fittedHeight = Math.max(1, Math.round(previewHeight * baseScale));
    int stretchWidth = reverseLandscape ? availableHeight : availableWidth;
    int stretchHeight = reverseLandscape ? availableWidth : availableHeight;
    // Interpolate between the aspect-fit size and the full available size.
    viewWidth = Math.round(
        fittedWidth + (stretchWidth - fittedWidth) * stretch);
    viewHeight = Math.round(
        fittedHeight + (stretchHeight - fittedHeight) * stretch);
    // viewWidth and viewHeight stay in the preview's own orientation; drawWidth and drawHeight are
    // the screen-aligned box used for centring and clipping.
    drawWidth = reverseLandscape ? viewHeight : viewWidth;
    drawHeight = reverseLandscape ? viewWidth : viewHeight;
    left = (availableWidth - drawWidth) / 2f;
    top = (availableHeight - drawHeight) / 2f;
  }
}
