/*
 * Tracks one edge auto-scroll: start() resets the clock, computeDelta() turns time into a ramp
 * value, and step() converts that into pixels since the previous step, using only velocityY. A
 * stop time in lastTime switches the ramp to slowing down, and isFinished() reports when that
 * phase has run out.
 */
package widget;

/* ── Состояние автоскролла у края: разгон, торможение, скорость ── */
public final class ScrollState {
    public int accelerationDuration;
    public int maxDuration;
    public float velocityX;
    public float velocityY;
    public long startTime;
    public long deltaTime;
    // Time of the stop request; -1 while the scroll runs.
    public long lastTime;
    // Ramp value at the stop and the ramp-down length it gets.
    public float scrollDelta;
    public int elapsed;
    public int deltaY;

    public final void start(long now) {
        this.startTime = now;
        this.lastTime = -1L;
        this.deltaTime = now;
        this.scrollDelta = 0.5f;
        this.deltaY = 0;
    }

    public final boolean isFinished(long now) {
        return lastTime > 0L && now > lastTime + elapsed;
    }

    /**
     * Rises from 0 to 0.5 over accelerationDuration; after the stop it goes on from
     * 1 - scrollDelta to 1 over elapsed. The step scale -4v² + 4v is 1 at 0.5 and 0 at 0 and 1.
     */
    public final float computeDelta(long now) {
        if (now < startTime) return 0f;
        if (lastTime < 0L || now < lastTime) {
            return 0.5f * EdgeScrollTouchListener.clamp((now - startTime) / (float) accelerationDuration, 0f, 1f);
        }
        return (1f - scrollDelta) + scrollDelta * EdgeScrollTouchListener.clamp((now - lastTime) / (float) elapsed, 0f, 1f);
    }

    /** Pixels to scroll since the previous step: elapsed ms × ramp scale × velocity (px/ms). */
    public final int step(long now) {
        float value = computeDelta(now);
        // E.g. accelerationDuration 500 ms and 250 ms in: value 0.25, scale 0.75; 16 ms at
        // velocityY 2 then gives 24 px.
        float scale = -4f * value * value + 4f * value;
        long sinceLast = now - deltaTime;
        // The next step measures from this one, and the first step measures from start().
        deltaTime = now;
        // The int cast truncates toward zero.
        deltaY = (int) (sinceLast * scale * velocityY);
        return deltaY;
    }
}
