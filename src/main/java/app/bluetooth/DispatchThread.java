/*
 * Runs a consumer loop that takes frames from the receiver's shared queue in arrival order and
 * passes each one to the HUD, broadcast and handler hooks, in that order. The loop polls every 10
 * ms while the queue is empty and ends only once stopped is set.
 */
package app.bluetooth;

import android.util.Log;

import firmware.FrameTargets;

public final class DispatchThread extends Thread {
    /** Drains {@link ReceiverContext#queue} and fans each frame out through the dispatcher. */
    public final ReceiverContext receiver;
    /**
     * Checked once per loop pass; setting it ends the thread after the current frame or sleep.
     */
    public volatile boolean stopped;
    /**
     * Holds the frame most recently taken from the queue, and keeps it after dispatch.
     */
    public Frame current;

    public DispatchThread(ReceiverContext receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        ReceiverContext ctx = receiver;
        while (!stopped) {
            try {
                if (ctx.queue.isEmpty()) {
                    Thread.sleep(10L);
                } else {
                    // The head is read and then removed as two separate calls, so this thread has
                    // to be the only one taking from the queue.
                    current = (Frame) ctx.queue.get(0);
                    ctx.queue.remove(0);
                    Frame frame = current;
                    FrameTargets dispatcher = ctx.dispatcher;
                    // Each fan-out target is independent: an exception from one must not
                    // prevent delivery to the others, so each is guarded separately.
                    FrameDispatcher hudHook = (FrameDispatcher) dispatcher.hud;
                    try {
                        hudHook.accept(frame);
                    } catch (RuntimeException e) {
                        ((ErrorLogger) dispatcher.onError).accept("HUD", e);
                    }
                    FrameDispatcher intentHook = (FrameDispatcher) dispatcher.broadcast;
                    try {
                        intentHook.accept(frame);
                    } catch (RuntimeException e) {
                        ((ErrorLogger) dispatcher.onError).accept("broadcast", e);
                    }
                    ((FrameDispatcher) dispatcher.handler).accept(frame);
                }
            } catch (Exception e) {
                // An InterruptedException from the sleep also lands here, so an interrupt does not
                // end the loop.
                Log.w("SonoraReceiver", "Cannot dispatch received frame", e);
            }
        }
    }
}
