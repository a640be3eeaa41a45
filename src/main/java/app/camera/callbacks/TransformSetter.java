/*
 * Turns a slider percentage into one field of the activity's guide transform or into the preview
 * stretch. Indexes 0 to 3 replace offsetX, offsetY, scaleX or scaleY with value / 100 and copy the
 * other three fields. Any other index sets stretch and calls updateTransform.
 */
package app.camera.callbacks;

import java.util.function.IntConsumer;

import ru.dalbedor.pm.camera.RearCameraActivity;

public final class TransformSetter implements IntConsumer {
  public final int index;
  public final RearCameraActivity activity;

  public TransformSetter(RearCameraActivity activity, int index) {
    this.index = index;
    this.activity = activity;
  }

  @Override
  public void accept(int value) {
    switch (index) {
      case 0:
        // A new ViewportTransform is built on every call. Its constructor throws when value / 100
        // is out of range (for example, 60 gives offset 0.6, which exceeds 0.5), and guideRect
        // then keeps its old value.
        activity.guideRect =
            new ViewportTransform(
                value / 100f,
                activity.guideRect.offsetY,
                activity.guideRect.scaleX,
                activity.guideRect.scaleY);
        break;
      case 1:
        activity.guideRect =
            new ViewportTransform(
                activity.guideRect.offsetX,
                value / 100f,
                activity.guideRect.scaleX,
                activity.guideRect.scaleY);
        break;
      case 2:
        activity.guideRect =
            new ViewportTransform(
                activity.guideRect.offsetX,
                activity.guideRect.offsetY,
                value / 100f,
                activity.guideRect.scaleY);
        break;
      case 3:
        activity.guideRect =
            new ViewportTransform(
                activity.guideRect.offsetX,
                activity.guideRect.offsetY,
                activity.guideRect.scaleX,
                value / 100f);
        break;
      default:
        activity.stretch = value / 100f;
        activity.updateTransform();
    }
  }
}
