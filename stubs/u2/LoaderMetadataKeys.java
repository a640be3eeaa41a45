// Stand-in for the Flutter embedding's loader meta-data keys (each key's name is name).
package u2;

/**
 * Flutter declares these keys as plain String constants; here each is wrapped in a Key.
 */
public final class LoaderMetadataKeys {
    public static final Key PUBLIC_AOT_SHARED_LIBRARY_NAME = new Key("io.flutter.embedding.engine.loader.FlutterLoader.aot-shared-library-name");
    public static final Key AOT_SHARED_LIBRARY_NAME = new Key("aot-shared-library-name");
    public static final Key PUBLIC_FLUTTER_ASSETS_DIR = new Key("io.flutter.embedding.engine.loader.FlutterLoader.flutter-assets-dir");
    public static final Key FLUTTER_ASSETS_DIR = new Key("flutter-assets-dir");
    public static final Key PUBLIC_VM_SNAPSHOT_DATA = new Key("io.flutter.embedding.engine.loader.FlutterLoader.vm-snapshot-data");
    public static final Key PUBLIC_ISOLATE_SNAPSHOT_DATA = new Key("io.flutter.embedding.engine.loader.FlutterLoader.isolate-snapshot-data");

    public static final class Key {
        public final String name;

        Key(String name) {
            this.name = name;
        }
    }
}
