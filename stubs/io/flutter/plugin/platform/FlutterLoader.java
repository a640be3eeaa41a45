// Stand-in for the Flutter embedding's engine loader (FlutterLoader): nothing to load without a Dart VM.
package io.flutter.plugin.platform;

public class FlutterLoader {
    public FlutterLoader() {
    }
}
