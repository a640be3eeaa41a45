/*
 * Sets padding from fixed dp margins plus the window insets for mask 128, and returns the insets
 * unchanged. Mode 0 adds the left, right and top insets and keeps a plain 4 dp bottom. Any other
 * mode adds left, right and bottom and keeps a plain 8 dp top.
 */
package app.camera.callbacks;

import android.view.View;

import graphics.EdgeInsets;
import ru.dalbedor.pm.camera.RearCameraActivity;
import viewinsets.InsetsListener;
import viewinsets.WindowInsetsState;

public final class InsetsPaddingListener implements InsetsListener {
  public final RearCameraActivity activity;
  public final int mode;

  public InsetsPaddingListener(RearCameraActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public WindowInsetsState onApplyInsets(View view, WindowInsetsState insets) {
    switch (mode) {
      case 0: {
        EdgeInsets edges = insets.impl.getInsets(128);
        view.setPadding(
            activity.dp(8) + edges.left,
            activity.dp(4) + edges.top,
            activity.dp(8) + edges.right,
            activity.dp(4));
        break;
      }
      default: {
        EdgeInsets edges = insets.impl.getInsets(128);
        view.setPadding(
            activity.dp(16) + edges.left,
            activity.dp(8),
            activity.dp(16) + edges.right,
            activity.dp(8) + edges.bottom);
      }
    }
    return insets;
  }
}
