// Stand-in for the Flutter embedding's FlutterApplicationInfo: what the app's manifest meta-data tells the engine.
package y2;

public final class FlutterApplicationInfo {
    public final String aotSharedLibraryName;
    public final String flutterAssetsDir;
    public final String domainNetworkPolicy;
    public final String nativeLibraryDir;
    public final boolean automaticallyRegisterPlugins;

    /**
     * Keeps null names; Flutter substitutes default library and assets names for null.
     */
    public FlutterApplicationInfo(String aotSharedLibraryName, String flutterAssetsDir, String domainNetworkPolicy, String nativeLibraryDir, boolean automaticallyRegisterPlugins) {
        this.aotSharedLibraryName = aotSharedLibraryName;
        this.flutterAssetsDir = flutterAssetsDir;
        this.domainNetworkPolicy = domainNetworkPolicy;
        this.nativeLibraryDir = nativeLibraryDir;
        this.automaticallyRegisterPlugins = automaticallyRegisterPlugins;
    }
}
