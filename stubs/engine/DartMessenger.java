// Stand-in for Flutter's BinaryMessenger (DartMessenger): routes method calls by channel name, both ways.
package engine;

import channel.PendingResult;
import handler.MethodCallHandler;
import message.MethodCall;

import java.util.HashMap;
import java.util.Map;

public final class DartMessenger {
    /** Handlers of the app side, called for messages coming from Dart. */
    public final Map<String, MethodCallHandler> platformHandlers = new HashMap<>();
    /** Handlers of the Dart side (a test acting as Dart), called for messages the app sends. */
    public final Map<String, MethodCallHandler> dartHandlers = new HashMap<>();

    public synchronized void setMessageHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    public synchronized void setDartHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** App to Dart. */
    public void send(String channel, MethodCall call, PendingResult result) {
        MethodCallHandler handler;
        synchronized (this) {
            handler = dartHandlers.get(channel);
        }
        deliver(handler, call, result);
    }

    /** Dart to app. */
    public void invokeFromDart(String channel, MethodCall call, PendingResult result) {
        MethodCallHandler handler;
        synchronized (this) {
            handler = platformHandlers.get(channel);
        }
        deliver(handler, call, result);
    }

    /**
     * Runs the handler at once on the calling thread, unlike Flutter, whose channel messages
     * arrive asynchronously.
     */
    private static void deliver(MethodCallHandler handler, MethodCall call, PendingResult result) {
        if (handler != null) {
            handler.onMethodCall(call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }

    public synchronized void clear() {
        platformHandlers.clear();
        dartHandlers.clear();
    }
}
