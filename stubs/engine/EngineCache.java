// Stand-in for Flutter's FlutterEngineCache: process-wide engines by id.
package engine;

import java.util.HashMap;
import java.util.Map;

public final class EngineCache {
    private static EngineCache instance;
    public final Map<String, DartEngine> engines = new HashMap<>();

    public static synchronized EngineCache getInstance() {
        if (instance == null) {
            instance = new EngineCache();
        }
        return instance;
    }
}
