// Stand-in for the material/androidx helper that requests insets now or once the view is attached.
package compat;

import android.view.View;

public final class ViewInsetsHelper {
    public static void requestApplyInsetsWhenAttached(View view) {
        if (view.isAttachedToWindow()) {
            view.requestApplyInsets();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                v.requestApplyInsets();
            }

            @Override public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
