// Stand-in for Flutter's io.flutter.plugin.common.MethodCall: a method name and its arguments.
package message;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public <T> T argument(String key) {
        // Non-map arguments give null; Flutter throws ClassCastException.
        return arguments instanceof Map ? (T) ((Map) arguments).get(key) : null;
    }
}
