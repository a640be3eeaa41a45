// Stand-in for Flutter's DartExecutor: holds the engine's messenger (no Dart code runs).
package engine;

public final class DartExecutor {
    public final DartMessenger messenger = new DartMessenger();
}
