/*
 * Plain holder of four untyped, public, mutable fields, all null until assigned.
 */
package firmware;

/** Fan-out targets for one received frame: HUD, broadcast, handler, and the error logger. */
public final class FrameTargets {
    public Object hud;
    public Object broadcast;
    public Object handler;
    public Object onError;
}
