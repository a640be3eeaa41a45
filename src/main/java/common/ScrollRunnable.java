/*
 * One Runnable class for two repeating jobs, chosen by kind. Kind 7 drives edge auto-scroll of a
 * list on each animation frame, and kind 9 retries the Bluetooth SPP connection every five
 * seconds. Each job reposts this same instance, so a loop ends only when a run returns without
 * reposting.
 */
package common;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import app.bluetooth.ConnectionManager;
import protocol.ConnectionType;
import widget.EdgeScrollTouchListener;

/** Posted runnables picked by kind: 7 the edge auto-scroll step, 9 the SPP connect attempt. */
public final class ScrollRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public ScrollRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                // One auto-scroll step, then again on the next frame until the finger is lifted and
                // the ramp-down has ended, or the list cannot scroll that way any more.
                EdgeScrollTouchListener l = (EdgeScrollTouchListener) owner;
                // When atEdge has been cleared, the run returns here without reposting, which
                // stops the loop.
                if (!l.atEdge) {
                    break;
                }
                long now = AnimationUtils.currentAnimationTimeMillis();
                // animating marks the first step after the edge was reached, so the ramp timer
                // starts at that frame.
                if (l.animating) {
                    l.animating = false;
                    l.scrollState.start(now);
                }
                if (l.scrollState.isFinished(now) || !l.canScrollInDirection()) {
                    l.atEdge = false;
                    break;
                }
                // Happens once per touch: pressed is cleared, so later frames skip this block.
                if (l.pressed) {
                    // The list's own handling of this touch (tap, long press) is cancelled.
                    l.pressed = false;
                    long t = SystemClock.uptimeMillis();
                    MotionEvent cancel = MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                    l.view.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // step(now) gives the distance to scroll for this frame, taken from the ramp
                // state.
                l.listView.scrollListBy(l.scrollState.step(now));
                l.view.postOnAnimation(this);
                break;
            }
            case 9: {
                ConnectionManager m = (ConnectionManager) owner;
                // Repeats until connecting is cleared (Bluetooth turned off); tries only while the
                // link is down.
                if (!m.connecting) {
                    break;
                }
                // A connect is requested only when state.state is not 2; polling continues either
                // way.
                if (m.state.state != 2) {
                    m.controller.connectDevice(ConnectionType.BLUETOOTH_SPP, 12, 12);
                }
                // A delay of 5000 ms gives one check every five seconds while connecting stays
                // true.
                m.mainHandler.postDelayed(this, 5000L);
                break;
            }
        }
    }
}
