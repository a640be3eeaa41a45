/*
 * Holds the shared state for receiving frames: the queue that readers fill and DispatchThread
 * drains, the broadcast Intent, the main-thread handler and the fan-out targets. The constructor
 * pairs each FrameDispatcher kind with the target type that accept casts it to.
 */
package app.bluetooth;

import android.content.Intent;
import android.os.Looper;

import dalbedor.Service.DalbedorService;

import firmware.FrameTargets;
import messaging.EngineBridge;
import hud.HudController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReceiverContext {
    public final DalbedorService service;
    public final DeviceController controller;
    /**
     * A synchronized list, because producer threads add frames while DispatchThread removes them.
     */
    public final List queue;
    public final Intent frameIntent;
    public final MessageHandler frameHandler;
    public final FrameTargets dispatcher;
    /**
     * The constructor leaves this and host null; they are set from outside.
     */
    public DispatchThread thread;
    public EngineBridge host;

    public ReceiverContext(DalbedorService service, DeviceController controller, HudController hud) {
        // Built on the main looper so queued frames are handled on the main thread.
        this.frameHandler = new MessageHandler(this, Looper.getMainLooper(), 1);
        this.frameIntent = new Intent("com.example.sonora_bs.rx_data");
        this.service = service;
        this.controller = controller;
        this.queue = Collections.synchronizedList(new ArrayList<>());
        // Kind 2 takes the HUD branch of FrameDispatcher.accept; kinds 0 and 1 take this context
        // as their target.
        FrameDispatcher hudHook = new FrameDispatcher(2, hud);
        FrameDispatcher intentHook = new FrameDispatcher(0, this);
        FrameDispatcher handlerHook = new FrameDispatcher(1, this);
        ErrorLogger errorLogger = new ErrorLogger();
        FrameTargets dispatcher = new FrameTargets();
        dispatcher.hud = hudHook;
        dispatcher.broadcast = intentHook;
        dispatcher.handler = handlerHook;
        dispatcher.onError = errorLogger;
        this.dispatcher = dispatcher;
    }
}
