/*
 * Drives automatic scrolling of a list while a touch stays near an edge. Each down or move event
 * turns the touch position into per-axis velocities through computeScrollDelta and stores them in
 * the shared ScrollState. If the list can still move vertically in that direction, it starts a
 * ScrollRunnable, delayed by the tap timeout the first time in a gesture. Up and cancel events
 * call advanceAnimation, which either clears atEdge while animating or stores elapsed time and
 * delta in ScrollState. The listener never consumes events, so the list keeps its normal touch
 * handling.
 */
package widget;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import common.ScrollRunnable;

import compat.ViewReflection;

import listview.ScrollableListView;

import java.lang.reflect.Field;

/* ── Автоскролл списка у края ─────────────────────────────────── */
public final class EdgeScrollTouchListener implements View.OnTouchListener {

    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DIRECTION_DOWN_AND_RIGHT = 1;

    public final ScrollableListView view;
    public final ScrollableListView listView;
    public final ScrollState scrollState;
    public final AccelerateInterpolator interpolator;
    /**
     * Per-axis arrays indexed 0 for x and 1 for y; the constructor fills them with a 20% edge
     * zone, no distance cap, a 0.001 scale and density-based speed limits.
     */
    public final float[] relativeEdges;
    public final float[] maxDistance;
    public final float[] accelerationScale;
    public final float[] minVelocity;
    public final float[] maxVelocity;
    public final int direction;

    /**
     * Starts false, so onTouch ignores every event until it is set.
     */
    public boolean enabled;
    public boolean pressed;
    public boolean scrollStarted;
    /**
     * Set when a scroll starts; while it is true, further moves only update velocities and start
     * no second runnable.
     */
    public boolean atEdge;
    public boolean animating;
    /**
     * Created on first use and then reused for every later start.
     */
    public ScrollRunnable delayedScroll;
    public final int delayMillis;

    public EdgeScrollTouchListener(ScrollableListView listView) {
        this.scrollState = new ScrollState();
        this.scrollState.startTime = Long.MIN_VALUE;
        this.scrollState.lastTime = -1L;
        this.scrollState.deltaTime = 0L;
        this.interpolator = new AccelerateInterpolator();
        this.relativeEdges = new float[]{0f, 0f};
        this.maxDistance = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.accelerationScale = new float[]{0f, 0f};
        this.minVelocity = new float[]{0f, 0f};
        this.maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.view = listView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Density-scaled pixels are rounded, then divided by 1000: at density 2.0 the maximum is
        // 3150/1000 = 3.15, and the minimum below is 630/1000 = 0.63.
        float speed = (int) (1575f * density + 0.5f) / 1000f;
        maxVelocity[0] = speed;
        maxVelocity[1] = speed;
        float minSpeed = (int) (315f * density + 0.5f) / 1000f;
        minVelocity[0] = minSpeed;
        minVelocity[1] = minSpeed;
        this.direction = DIRECTION_DOWN_AND_RIGHT;
        this.maxDistance[0] = Float.MAX_VALUE;
        this.maxDistance[1] = Float.MAX_VALUE;
        this.relativeEdges[0] = 0.2f;
        this.relativeEdges[1] = 0.2f;
        this.accelerationScale[0] = 0.001f;
        this.accelerationScale[1] = 0.001f;
        this.delayMillis = TAP_TIMEOUT;
        this.scrollState.accelerationDuration = 500;
        this.scrollState.maxDuration = 500;
        this.listView = listView;
    }

    public static float clamp(float value, float min, float max) {
        if (value > max) return max;
        if (value < min) return min;
        return value;
    }

    /**
     * The edge zone is relativeEdges * viewSize. For example, with height 1000 the zone is 200.
     * A touch at y = 50 gives an inside offset of 1 - 50/200 = 0.75 and an outside offset of 0, so
     * offsetValue = -0.75. The interpolator then gives -0.5625, and the result is scaled by 0.001
     * * 1000 = 1, so it becomes -0.5625 and is kept within the min/max speed by magnitude.
     */
    public final float computeScrollDelta(int axis, float relativeCoord, float viewSize, float targetSize) {
        float edgeSize = clamp(relativeEdges[axis] * viewSize, 0f, this.maxDistance[axis]);
        float insideEdge = computeEdgeOffset(relativeCoord, edgeSize);
        // The far edge is measured from the other side, so a touch near the bottom or right gives
        // a positive offset and one near the top or left a negative one.
        float outsideEdge = computeEdgeOffset(viewSize - relativeCoord, edgeSize);
        float offsetValue = outsideEdge - insideEdge;
        float scrollVelocityNormalized;
        if (offsetValue < 0f) {
            scrollVelocityNormalized = -interpolator.getInterpolation(-offsetValue);
            scrollVelocityNormalized = clamp(scrollVelocityNormalized, -1f, 1f);
        } else if (offsetValue > 0f) {
            scrollVelocityNormalized = interpolator.getInterpolation(offsetValue);
            scrollVelocityNormalized = clamp(scrollVelocityNormalized, -1f, 1f);
        } else {
            scrollVelocityNormalized = 0f;
        }
        if (scrollVelocityNormalized == 0f) {
            return 0f;
        }
        float scrollVelocity = scrollVelocityNormalized * (accelerationScale[axis] * targetSize);
        float minVel = minVelocity[axis];
        float maxVel = maxVelocity[axis];
        // Only the magnitude is clamped, never the sign: with density 2.0 limits and a 1000-pixel
        // view, y = 190 gives -0.0025, which is raised to -0.63, while y = 990 gives 0.95, then
        // 0.9025, which stays as is.
        if (scrollVelocityNormalized > 0f) {
            return clamp(scrollVelocity, minVel, maxVel);
        }
        return -clamp(-scrollVelocity, minVel, maxVel);
    }

    public final float computeEdgeOffset(float relativeCoord, float scrollZone) {
        // A zero zone, from a zero-sized view or zero relative edge, yields no scrolling and
        // avoids dividing by zero.
        if (scrollZone == 0f) return 0f;
        float offset = 0f;
        if (direction == 0 || direction == DIRECTION_DOWN_AND_RIGHT) {
            if (relativeCoord < scrollZone) {
                if (relativeCoord >= 0f) {
                    offset = 1f - (relativeCoord / scrollZone);
                } else if (atEdge && direction == DIRECTION_DOWN_AND_RIGHT) {
                    offset = 1f;
                }
            }
        } else if (direction == 2 && relativeCoord < 0f) {
            offset = relativeCoord / (-scrollZone);
        }
        return offset;
    }

    public final void advanceAnimation() {
        // While a scroll is animating, the release only clears atEdge and leaves ScrollState
        // untouched.
        if (animating) {
            atEdge = false;
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Elapsed time is clamped to 0..maxDuration, which the constructor sets to 500; for
        // example, 750 ms since startTime is stored as 500.
        int elapsed = (int) (now - scrollState.startTime);
        if (elapsed > scrollState.maxDuration) elapsed = scrollState.maxDuration;
        else if (elapsed < 0) elapsed = 0;
        scrollState.elapsed = elapsed;
        scrollState.scrollDelta = scrollState.computeDelta(now);
        scrollState.lastTime = now;
    }

    public final boolean canScrollInDirection() {
        float vy = scrollState.velocityY;
        // Only vertical velocity is checked; for vy = 0 the division gives NaN, which casts to int
        // 0, so no direction returns false.
        int signVertical = (int) (vy / Math.abs(vy));
        if (signVertical != 0) {
            int count = listView.getCount();
            if (count == 0) return false;
            int childCount = listView.getChildCount();
            int firstPosition = listView.getFirstVisiblePosition();
            if (signVertical > 0) {
                // With 50 items, first visible position 10 and 8 children, 18 < 50 means rows
                // remain below; otherwise the last child must still extend past the bottom.
                if (firstPosition + childCount < count) return true;
                if (listView.getChildAt(childCount - 1).getBottom() > listView.getHeight()) return true;
            } else if (signVertical < 0) {
                if (firstPosition > 0) return true;
                if (listView.getChildAt(0).getTop() < 0) return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!enabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                scrollStarted = false;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Coordinates are measured against the touched view v, while the speed scale uses
                // the list's own size.
                float velocityX = computeScrollDelta(0, event.getX(), v.getWidth(), view.getWidth());
                float velocityY = computeScrollDelta(1, event.getY(), v.getHeight(), view.getHeight());
                this.scrollState.velocityX = velocityX;
                this.scrollState.velocityY = velocityY;
                // atEdge stops a second scroll from starting while one is under way in this
                // gesture.
                if (!this.atEdge && canScrollInDirection()) {
                    if (this.delayedScroll == null) {
                        this.delayedScroll = new ScrollRunnable(7, this);
                    }
                    this.atEdge = true;
                    this.animating = true;
                    // Only the first start after ACTION_DOWN is posted with the TAP_TIMEOUT delay;
                    // once scrollStarted is set, later starts in the same gesture run the runnable
                    // directly.
                    if (!this.scrollStarted && this.delayMillis > 0) {
                        ScrollRunnable runnable = this.delayedScroll;
                        Field reflectionField = ViewReflection.cachedField;
                        this.view.postOnAnimationDelayed(runnable, this.delayMillis);
                    } else {
                        this.delayedScroll.run();
                    }
                    this.scrollStarted = true;
                    // Returning false leaves the event to the list's own handling.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                advanceAnimation();
                break;
        }
        return false;
    }
}
