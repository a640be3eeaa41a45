/*
 * Draws three coloured parking-guide segments inside the rectangle PreviewLayout computes for the
 * preview, moved by the activity's guideRect. Preview size, rotation and stretch are read from the
 * activity on every draw, so the view must be invalidated after any of them changes.
 */
package app.camera.callbacks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import ru.dalbedor.pm.camera.RearCameraActivity;

public final class GuideOverlayView extends View {
  public final RearCameraActivity activity;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public GuideOverlayView(RearCameraActivity activity) {
    super(activity);
    this.activity = activity;
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // A zero-sized view is skipped; PreviewLayout would reject it with an exception.
    if (getWidth() == 0 || getHeight() == 0) {
      return;
    }
    PreviewLayout layout =
        new PreviewLayout(
            getWidth(),
            getHeight(),
            activity.previewWidth,
            activity.previewHeight,
            activity.rotation,
            activity.stretch);
    float left = layout.left;
    float top = layout.top;
    float width = layout.drawWidth;
    float height = layout.drawHeight;
    canvas.save();
    // Clipping keeps guides that the transform pushes past the preview's edges inside its
    // rectangle.
    canvas.clipRect(left, top, left + width, top + height);
    paint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
    int[] colors = new int[] {0xff5ee597, 0xffffce60, 0xffff6b7d};
    // Three parking guide segments, each with two side lines and a cross line.
    for (int i = 0; i < 3; i++) {
      paint.setColor(colors[i]);
      // Segment i spans y from 0.5 + 0.13i to 0.63 + 0.13i, and its left line moves outward by
      // 0.055 in x. For example, segment 2 runs y 0.76 to 0.89 with x going from 0.24 to 0.185,
      // and the right line mirrors it across x = 0.5.
      float startY = 0.5f + i * 0.13f;
      float endY = startY + 0.13f;
      float startX = 0.35f - i * 0.055f;
      float endX = startX - 0.055f;
      canvas.drawLine(
          left + activity.guideRect.mapX(startX) * width,
          top + activity.guideRect.mapY(startY) * height,
          left + activity.guideRect.mapX(endX) * width,
          top + activity.guideRect.mapY(endY) * height,
          paint);
      canvas.drawLine(
          left + activity.guideRect.mapX(1f - startX) * width,
          top + activity.guideRect.mapY(startY) * height,
          left + activity.guideRect.mapX(1f - endX) * width,
          top + activity.guideRect.mapY(endY) * height,
          paint);
      canvas.drawLine(
          left + activity.guideRect.mapX(endX) * width,
          top + activity.guideRect.mapY(endY) * height,
          left + activity.guideRect.mapX(1f - endX) * width,
          top + activity.guideRect.mapY(endY) * height,
          paint);
    }
    canvas.restore();
  }
}
