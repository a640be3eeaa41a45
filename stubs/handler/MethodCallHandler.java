// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package handler;

import channel.PendingResult;
import message.MethodCall;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, PendingResult result);
}
