/*
 * Exercises a_2's static helpers under Robolectric, one test per group: focus geometry, GL
 * objects, EXIF flips, edge-effect pulls, reflection guards, USB lookups, coroutine starts, colour
 * resources, file helpers and Flutter metadata. Two shadows fix what EdgeEffect and
 * EmojiConsistency report, and Completion records how a coroutine ends so handleRequest can be
 * checked from outside. Every test uses the same Robolectric application as its Context; two tests
 * change its configuration at their end, after the checks that need the defaults.
 */
package android.support.v4.media.session;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.*;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.EmojiConsistency;
import android.widget.EdgeEffect;
import java.io.*;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineDispatcher;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * The shadows listed here apply to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {A2HelpersTest.StretchEdgeEffect.class, A2HelpersTest.EmojiSet.class})
public class A2HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric turns edge effects off; devices stretch from API 31. */
    @Implements(EdgeEffect.class)
    public static class StretchEdgeEffect {
        /**
         * Every EdgeEffect in this class reports behaviour 1, and the pull test below depends on
         * that.
         */
        @Implementation
        protected int getCurrentEdgeEffectBehavior() { return 1; }
    }

    @Implements(EmojiConsistency.class)
    public static class EmojiSet {
        /**
         * Static, so a value one test assigns stays until another test assigns again; empty by
         * default.
         */
        static Set<?> set = Collections.emptySet();
        @Implementation
        protected static Set<?> getEmojiConsistencySet() { return set; }
    }

    // Built active and without a parent job, it keeps either the final value or the cancellation
    // cause for the asserts.
    static class Completion extends AbstractCoroutine<Object> {
        Object value;
        Throwable failure;
        Completion(CoroutineContext context) { super(context, false, true); }
        @Override protected void onCompleted(Object v) { value = v; }
        @Override protected void onCancelled(Throwable cause, boolean handled) { failure = cause; }
    }

    @Test
    public void focusGeometryForEachDirection() {
        Rect horizontal = new Rect(100, 0, 200, 100);
        Rect vertical = new Rect(0, 100, 100, 200);
        // 17, 33, 66 and 130 are View.FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and FOCUS_DOWN. A rect
        // starting at x 0, left of the source's 100, is a left candidate; one starting at 150 is
        // not.
        assertTrue(a_2.isCandidate(17, horizontal, new Rect(0, 0, 150, 100)));
        assertFalse(a_2.isCandidate(17, horizontal, new Rect(150, 0, 250, 100)));
        assertTrue(a_2.isCandidate(66, horizontal, new Rect(150, 0, 300, 100)));
        assertTrue(a_2.isCandidate(33, vertical, new Rect(0, 0, 100, 150)));
        assertTrue(a_2.isCandidate(130, vertical, new Rect(0, 150, 100, 300)));
        // Beams overlap when edges just touch (bottom 100 meets top 100), but not one pixel past
        // (top 101).
        assertTrue(a_2.beamsOverlap(17, horizontal, new Rect(0, 100, 50, 200)));
        assertFalse(a_2.beamsOverlap(66, horizontal, new Rect(300, 101, 350, 200)));
        assertTrue(a_2.beamsOverlap(33, vertical, new Rect(100, 0, 150, 50)));
        // Major distance is the gap along the direction, floored at 0: left 100 − right 120 gives
        // 0, 100 − 40 gives 60; right 250 − 200 gives 50; down 230 − 200 gives 30.
        assertEquals(0, a_2.majorAxisDistance(17, horizontal, new Rect(0, 0, 120, 10)));
        assertEquals(60, a_2.majorAxisDistance(17, horizontal, new Rect(0, 0, 40, 10)));
        assertEquals(50, a_2.majorAxisDistance(66, horizontal, new Rect(250, 0, 300, 10)));
        assertEquals(30, a_2.majorAxisDistance(130, vertical, new Rect(0, 230, 10, 300)));
        // Minor distance compares centres across the direction: y centres 50 and 100 give 50.
        assertEquals(50, a_2.minorAxisDistance(17, new Rect(0, 0, 10, 100), new Rect(0, 80, 10, 120)));
        Rect source = new Rect(0, 500, 100, 600);
        Rect inBeam = new Rect(0, 200, 100, 300);
        // up: rect1's gap 200 reaches rect2's far edge (150), so rect1 loses
        assertFalse(a_2.beamBeats(33, source, inBeam, new Rect(200, 350, 300, 400)));
        // This rect's far edge is 500 − 0 = 500 away, more than rect1's gap of 200, so rect1 wins.
        assertTrue(a_2.beamBeats(33, source, inBeam, new Rect(200, 0, 300, 100)));
        // Here rect2's bottom (550) lies below the source's top (500), so it is not above the
        // source and rect1 wins.
        assertTrue(a_2.beamBeats(33, source, inBeam, new Rect(200, 450, 300, 550)));
        // Codes outside the four directions, such as 1, 2 and 3, are rejected.
        assertThrows(IllegalArgumentException.class, () -> a_2.isCandidate(1, horizontal, vertical));
        assertThrows(IllegalArgumentException.class, () -> a_2.beamsOverlap(2, horizontal, vertical));
        assertThrows(IllegalArgumentException.class, () -> a_2.minorAxisDistance(3, horizontal, vertical));
    }

    @Test
    public void glHelpersBuildShadersProgramsAndTextures() {
        // Empty shader bodies are enough to get a positive program id.
        assertTrue(a_2.createProgram("void main(){}", "void main(){}") > 0);
        int first = a_2.createTexture(GLES20.GL_TEXTURE_2D);
        // Two textures must get distinct ids.
        assertTrue(first > 0 && a_2.createTexture(GLES20.GL_TEXTURE_2D) != first);
        a_2.checkGlError("draw");
        // With no pending GL error, nothing is logged under GLHelper.
        assertTrue(ShadowLog.getLogsForTag("GLHelper").isEmpty());
    }

    @Test
    public void exifFlipsOnlyMirroredOrientations() {
        // 0 and 9 lie outside EXIF's 1 to 8 range, and 1, 3, 6 and 8 are not mirrored; all of them
        // come back as the same, unrecycled bitmap.
        for (int orientation : new int[] {0, 1, 3, 6, 8, 9}) {
            Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
            assertSame(bitmap, a_2.flipForExifOrientation(bitmap, orientation));
            assertFalse(bitmap.isRecycled());
        }
        // 2, 4, 5 and 7 are the mirrored EXIF orientations: the result is a new bitmap and the
        // input is recycled.
        for (int orientation : new int[] {2, 4, 5, 7}) {
            Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
            Bitmap flipped = a_2.flipForExifOrientation(bitmap, orientation);
            assertNotSame(bitmap, flipped);
            assertTrue(bitmap.isRecycled());
            // Only the flip is applied, not any rotation, so even 5 and 7 keep width 2 on a 2×1
            // bitmap.
            assertEquals(2, flipped.getWidth());
        }
        assertNull(a_2.flipForExifOrientation(null, 2));
        // Counts log entries from every call above, so adding a call here can change the expected
        // 2.
        assertEquals(2, ShadowLog.getLogsForTag("ImageUtils").size());
    }

    @Test
    public void edgeEffectPullIsConsumedAndReleasedOnApi35() {
        // Relies on the StretchEdgeEffect shadow; a pull of 0.3 at displacement 0.5 is consumed in
        // full and stored.
        EdgeEffect effect = new EdgeEffect(app);
        assertEquals(0.3f, a_2.onPullDistance(effect, 0.3f, 0.5f), 1e-6f);
        assertEquals(0.3f, a_2.getPullDistance(effect), 1e-6f);
        // pulling back past zero consumes only what was pulled
        assertEquals(-0.3f, a_2.onPullDistance(effect, -0.5f, 0.5f), 1e-6f);
        assertEquals(0f, a_2.getPullDistance(effect), 1e-6f);
    }

    @Test
    public void reflectionGuardsAndEmojiSet() throws Exception {
        // A true check passes through; a false check and a ClassNotFoundException both give false,
        // while other exceptions propagate.
        assertTrue(a_2.validateReflection("x", () -> true));
        assertFalse(a_2.validateReflection("bad", () -> false));
        assertFalse(a_2.validateReflection(null, () -> sneak(new ClassNotFoundException("Gone"))));
        assertThrows(IllegalStateException.class, () -> a_2.validateReflection(null, () -> sneak(new IllegalStateException())));
        // Two entries are expected across the four calls above.
        assertEquals(2, ShadowLog.getLogsForTag("ReflectionGuard").size());
        // String.length returns primitive int, which matches the KClass made from int.class but
        // not the one made from Integer.class.
        assertTrue(a_2.doesReturn(String.class.getMethod("length"), JvmClassMappingKt.getKotlinClass(int.class)));
        assertFalse(a_2.doesReturn(String.class.getMethod("length"), JvmClassMappingKt.getKotlinClass(Integer.class)));
        Set<int[]> emoji = Collections.singleton(new int[] {0x1F600});
        EmojiSet.set = emoji;
        // A set of int[] comes back as is; a set holding anything else is replaced by an empty
        // one.
        assertSame(emoji, a_2.emojiConsistencySet());
        EmojiSet.set = Collections.singleton("x");
        assertTrue(a_2.emojiConsistencySet().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> Object sneak(Throwable t) throws E {
        throw (E) t;
    }

    @Test
    public void usbLookupsAndClearRange() {
        // Both interfaces share id 1 and differ only in alternate setting, and
        // findInterface(device, 1, 1) returns the second one.
        UsbInterface bulk0 = new UsbInterface(1, 0, "data", 10, 0, 0);
        bulk0.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x02, 2, 64, 0)});
        UsbInterface bulk1 = new UsbInterface(1, 1, "data alt", 10, 0, 0);
        UsbEndpoint in = new UsbEndpoint(0x82, 2, 64, 0);
        bulk1.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x02, 2, 512, 0), in});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 100);
        config.setInterfaces(new UsbInterface[] {bulk0, bulk1});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[] {config}, "s", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        assertSame(bulk1, a_2.findInterface(device, 1, 1));
        assertNull(a_2.findInterface(device, 2, 0));
        // Type 2 is bulk: the first OUT bulk endpoint in interface order (64 bytes) wins over the
        // later 512-byte one.
        assertEquals(64, a_2.findEndpoint(device, 2, UsbConstants.USB_DIR_OUT).getMaxPacketSize());
        assertSame(in, a_2.findEndpoint(device, 2, UsbConstants.USB_DIR_IN));
        // No interrupt endpoint (type 3) exists, so the lookup gives null.
        assertNull(a_2.findEndpoint(device, 3, UsbConstants.USB_DIR_IN));

        Object[] items = {1, 2, 3, 4};
        // Start is inclusive and end exclusive, so indexes 1 and 2 are cleared.
        a_2.clearRange(items, 1, 3);
        assertArrayEquals(new Object[] {1, null, null, 4}, items);
    }

    @Test
    public void handleRequestRunsBlockAndPassesStartFailureToCompletion() {
        Completion receiver = new Completion(EmptyCoroutineContext.INSTANCE);
        Completion done = new Completion(EmptyCoroutineContext.INSTANCE);
        // With no dispatcher in the context, the block runs with the receiver and its return value
        // completes done.
        a_2.handleRequest((r, continuation) -> r == receiver ? "ran" : "wrong receiver", receiver, done);
        assertEquals("ran", done.value);

        // A dispatcher that refuses to dispatch makes handleRequest throw; the same Throwable
        // becomes the completion's failure, wraps the dispatcher's exception, and the block never
        // runs.
        Completion failed = new Completion(new CoroutineDispatcher() {
            @Override public void dispatch(CoroutineContext context, Runnable block) { throw new IllegalStateException("no thread"); }
        });
        boolean[] ran = {false};
        Throwable thrown = assertThrows(Throwable.class,
                () -> a_2.handleRequest((r, continuation) -> ran[0] = true, receiver, failed));
        assertSame(thrown, failed.failure);
        assertEquals("no thread", thrown.getCause().getMessage());
        assertFalse(ran[0]);
    }

    @Test
    public void handleRequestStartsCancellably() {
        java.util.List<Runnable> dispatched = new java.util.ArrayList<>();
        CoroutineDispatcher dispatcher = new CoroutineDispatcher() {
            @Override public void dispatch(CoroutineContext context, Runnable block) { dispatched.add(block); block.run(); }
        };
        Completion receiver = new Completion(EmptyCoroutineContext.INSTANCE);
        Completion cancelled = new Completion(dispatcher);
        // Cancelled before the call, so the block must not run and the completion ends with a
        // CancellationException.
        cancelled.cancel(null);
        boolean[] ran = {false};
        a_2.handleRequest((r, continuation) -> ran[0] = true, receiver, cancelled);
        assertFalse(ran[0]);
        assertTrue(cancelled.isCancelled() && cancelled.failure instanceof java.util.concurrent.CancellationException);

        Completion live = new Completion(dispatcher);
        a_2.handleRequest((r, continuation) -> ran[0] = true, receiver, live);
        assertTrue(ran[0]);
        // The lambda's assignment yields true, which becomes the completion's value.
        assertEquals(true, live.value);
        // One dispatch per handleRequest call, the cancelled one included.
        assertEquals(2, dispatched.size());
    }

    // Serves cache-dir files read-only by last path segment; every other operation is a stub.
    public static class FilesProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void colourStateListsAreInflatedCachedAndReadFromAttributes() {
        ColorStateList list = a_2.loadColorStateList(app, android.R.color.primary_text_dark);
        // the cache's keys are weak: hold them so a GC can't empty it mid-test
        Object pinned = new java.util.ArrayList<Object>(((java.util.Map<?, ?>) a0.ResourcesCompat.colorStateCaches).keySet());
        assertTrue(list.isStateful());
        // A second load with the same id and configuration returns the cached instance.
        assertSame(list, a_2.loadColorStateList(app, android.R.color.primary_text_dark));
        assertEquals(0xff000000, a_2.loadColorStateList(app, android.R.color.black).getDefaultColor());

        TypedArray array = app.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@android:color/primary_text_dark")
                .addAttribute(android.R.attr.textColorHint, "#ff00ff00")
                .addAttribute(android.R.attr.background, "#ff0000ff").build(),
                new int[] {android.R.attr.background, android.R.attr.textColor, android.R.attr.textColorHint});
        // TypedArray indices follow the requested attribute array: 0 is background, 1 textColor
        // and 2 textColorHint. A colour reference resolves to the cached list; a raw colour gives
        // a one-colour list.
        assertSame(list, a_2.colorStateListFromAttributes(app, array, 1));
        assertEquals(0xff00ff00, a_2.colorStateListFromAttributes(app, array, 2).getDefaultColor());
        // The tint wrapper over the same array must give the same answers.
        c1.TintTypedArray tint = new c1.TintTypedArray(array);
        assertSame(list, a_2.colorStateListFromTintArray(app, tint, 1));
        assertEquals(0xff00ff00, a_2.colorStateListFromTintArray(app, tint, 2).getDefaultColor());
        assertEquals(0xff0000ff, ((ColorDrawable) a_2.drawableFromAttributes(app, array, 0)).getColor());
        assertTrue(a_2.loadDrawable(app, android.R.drawable.ic_delete).getIntrinsicWidth() > 0);
        // Recycled only after every read from it.
        array.recycle();

        // a new configuration makes the cached entry stale
        RuntimeEnvironment.setQualifiers("+land");
        assertNotSame(list, a_2.loadColorStateList(app, android.R.color.primary_text_dark));
        // Keeps the pinned keys reachable up to here, past the last cache lookup.
        java.lang.ref.Reference.reachabilityFence(pinned);
    }

    @Test
    public void filesAreCreatedCopiedMappedAndClosed() throws Exception {
        File temp = a_2.createTempFontFile(app);
        // The temp file lands in the cache dir under a .font prefix.
        assertTrue(temp.exists() && temp.getName().startsWith(".font") && temp.getParentFile().equals(app.getCacheDir()));
        assertTrue(a_2.copyStreamToFile(temp, new ByteArrayInputStream("font".getBytes())));
        assertEquals("font", new String(Files.readAllBytes(temp.toPath())));
        // A directory as the target makes the copy report false instead of throwing.
        assertFalse(a_2.copyStreamToFile(app.getCacheDir(), new ByteArrayInputStream(new byte[1])));
        File png = new File(app.getCacheDir(), "icon");
        assertTrue(a_2.copyResourceToFile(png, app.getResources(), android.R.drawable.ic_delete));
        // 0x89 is the first byte of the PNG signature, so the resource was written as PNG.
        assertEquals((byte) 0x89, Files.readAllBytes(png.toPath())[0]);

        Robolectric.setupContentProvider(FilesProvider.class, "a2.files");
        MappedByteBuffer mapped = a_2.mapFile(app, Uri.parse("content://a2.files/" + temp.getName()));
        // The mapped size equals the 4 bytes written above.
        assertEquals(4, mapped.capacity());
        assertEquals('f', mapped.get(0));
        // An authority with no provider gives null, not an exception.
        assertNull(a_2.mapFile(app, Uri.parse("content://nobody.here/x")));

        Closeable failing = () -> { throw new IOException("close"); };
        Exception cause = new Exception("first");
        // With a pending cause, a failing close is added to it as suppressed; with no cause, the
        // IOException is thrown.
        a_2.closeFinally(failing, cause);
        assertEquals("close", cause.getSuppressed()[0].getMessage());
        assertThrows(IOException.class, () -> a_2.closeFinally(failing, null));
        // closeQuietly swallows an IOException but lets a RuntimeException through.
        a_2.closeQuietly(failing);
        assertThrows(IllegalStateException.class, () -> a_2.closeQuietly(() -> { throw new IllegalStateException(); }));
    }

    @Test
    public void flutterMetadataReadsNestedNetworkPolicyAndFontScale() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("io.flutter.embedding.engine.loader.FlutterLoader.aot-shared-library-name", "libapp.so");
        metaData.putString("flutter-assets-dir", "assets/flutter");
        // Needs an xml resource named flutter_network_policy in the app; getIdentifier returns 0
        // otherwise.
        metaData.putInt("io.flutter.network-policy",
                app.getResources().getIdentifier("flutter_network_policy", "xml", app.getPackageName()));
        metaData.putBoolean("io.flutter.automatically-register-plugins", false);
        // Puts the metadata into the installed package info, so application info lookups for this
        // package see these entries.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        y2.FlutterApplicationInfo info = a_2.readFlutterMetadata(app);
        assertEquals("libapp.so", info.aotSharedLibraryName);
        assertEquals("assets/flutter", info.flutterAssetsDir);
        assertFalse(info.automaticallyRegisterPlugins);
        // the inner domain-config inherits cleartext from the outer one; the sibling does not
        assertEquals("[[\"example.com\",true,true],[\"inner.example.com\",false,true],[\"secure.example.org\",false,false]]",
                new JSONArray(info.domainNetworkPolicy).toString());

        // The default font scale is not large and 1.3 is; the change affects the shared
        // configuration, so it comes last.
        assertFalse(a_2.isLargeFont(app));
        RuntimeEnvironment.setFontScale(1.3f);
        assertTrue(a_2.isLargeFont(app));
    }
}
