// Stand-in for the Flutter embedding's loader meta-data keys (each key's name is b).
package u2;

public final class e_2 {
    public static final Key a = new Key("io.flutter.embedding.engine.loader.FlutterLoader.aot-shared-library-name");
    public static final Key b = new Key("aot-shared-library-name");
    public static final Key c = new Key("io.flutter.embedding.engine.loader.FlutterLoader.flutter-assets-dir");
    public static final Key d = new Key("flutter-assets-dir");
    public static final Key f = new Key("io.flutter.embedding.engine.loader.FlutterLoader.vm-snapshot-data");
    public static final Key g = new Key("io.flutter.embedding.engine.loader.FlutterLoader.isolate-snapshot-data");

    public static final class Key {
        public final String b;

        Key(String name) {
            this.b = name;
        }
    }
}
