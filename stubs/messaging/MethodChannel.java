// Stand-in for Flutter's MethodChannel: a named channel on the engine's messenger.
package messaging;

import channel.PendingResult;
import engine.DartMessenger;
import handler.MethodCallHandler;
import message.MethodCall;

public class MethodChannel {
    public final DartMessenger messenger;
    public final String name;

    public MethodChannel(DartMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void send(String method, Object arguments, PendingResult result) {
        // Arguments pass unencoded; Flutter's MethodChannel encodes them with its codec.
        messenger.send(name, new MethodCall(method, arguments), result);
    }
}
