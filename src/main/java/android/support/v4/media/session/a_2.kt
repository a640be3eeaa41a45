/*
 * Static helpers for a USB camera screen and the framework code around it. They list attached USB
 * devices, spot UVC cameras, and remember one camera and its display settings in the "rear_camera"
 * preferences. The rest covers directional focus geometry, GLES20 shader, program and texture
 * setup, reading Flutter manifest metadata, file and stream copying, and cached color-state-list
 * and drawable loading. For the camera, listUsbDevices feeds findSelectedDevice and
 * collectCameraState, and selectCamera writes the vendor, product and name through cameraPrefs.
 * The shared state is the companion field selectedDeviceName and the ResourcesCompat color cache,
 * which is read and written only under its lock.
 */
package android.support.v4.media.session

import a0.ColorStateListCacheEntry
import a0.ColorStateListCacheKey
import a0.ColorStateListInflaterCompat
import a0.ResourcesCompat
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.opengl.GLES20
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.widget.EdgeEffect
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import c1.TintTypedArray
import j.ResourceManagerInternal
import j2.u_2
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.reflect.KClass
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import l0.EdgeEffectCompat
import l0.EdgeEffectCompatApi31
import org.json.JSONArray
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import ru.dalbedor.pm.MainActivity
import u2.LoaderMetadataKeys
import y2.FlutterApplicationInfo

/**
 * Subclasses must implement the abstract members, and the open ones default to doing nothing; no
 * helper in the companion calls any of them.
 */
abstract class a_2 {
    abstract fun setActive(active: Boolean)

    open fun setEnabledState(isEnabled: Boolean) {
    }

    abstract fun release()

    @Throws(IOException::class)
    abstract fun writeBytes(buffer: ByteArray, start: Int, count: Int)

    /**
     * The declared InvalidProtocolBufferException exists for Java callers, since Kotlin has no
     * checked exceptions.
     */
    @Throws(InvalidProtocolBufferException::class)
    abstract fun readString(buffer: ByteArray, start: Int, count: Int): String

    abstract fun send(text: String, buffer: ByteArray, start: Int, count: Int): Int

    abstract fun draw(data: u_2, x: Float, y: Float)

    abstract fun reset()

    /** Hides the system bars; window controllers override it. */
    open fun hideSystemBars() {
    }

    /** Lets the system bars come back transiently on a swipe; window controllers override it. */
    open fun showTransientBarsBySwipe() {
    }

    companion object {
        /** Device name of the camera picked most recently in this process. */
        @JvmField
        var selectedDeviceName: String? = null

        @JvmStatic
        fun listUsbDevices(context: Context?): ArrayList<UsbDevice> {
            // A null context throws NullPointerException here rather than returning an empty list.
            val manager = context!!.getSystemService(Context.USB_SERVICE) as UsbManager
            // The values are copied into a new list, so the sort below leaves the manager's own
            // map alone.
            val devices = ArrayList(manager.deviceList.values)
            // Sorting by device name gives the same lexicographic order on every call, which keeps
            // the device list stable for collectCameraState.
            devices.sortBy { it.deviceName }
            return devices
        }

        @JvmStatic
        fun isUvcDevice(device: UsbDevice?): Boolean {
            if (device == null) return false
            // Interface classes are gathered because a composite device often reports its video
            // class only on an interface, not on the device.
            val count = device.interfaceCount
            val classes = IntArray(count)
            for (index in 0 until count) classes[index] = device.getInterface(index).interfaceClass
            // A device-level video class is enough on its own, even when the device has no
            // interfaces; otherwise any one interface of video class makes the device count.
            return if (device.deviceClass == UsbConstants.USB_CLASS_VIDEO) {
                true
            } else {
                classes.any { it == UsbConstants.USB_CLASS_VIDEO }
            }
        }

        // Focus directions: 17 left, 33 up, 66 right, 130 down.
        @JvmStatic
        fun isCandidate(direction: Int, source: Rect, dest: Rect): Boolean {
            // Tells whether dest lies in the given direction from source. Example for left (17):
            // source spans x 100..200 and dest spans 0..150. Then source.right 200 > dest.right
            // 150 and source.left 100 > dest.left 0, so dest is a candidate. A dest spanning
            // 100..300 fails both right-edge tests and is rejected.
            return when (direction) {
                17 -> (source.right > dest.right || source.left >= dest.right) && source.left > dest.left
                33 -> (source.bottom > dest.bottom || source.top >= dest.bottom) && source.top > dest.top
                66 -> (source.left < dest.left || source.right <= dest.left) && source.right < dest.right
                130 -> (source.top < dest.top || source.bottom <= dest.top) && source.bottom < dest.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun isSelectedCamera(context: Context?, item: UsbDevice?): Boolean {
            return if (item == null) false else {
                // Going through cameraPrefs means the selection migration runs before the ids are
                // read.
                val store = cameraPrefs(context)
                // The -1 defaults can never equal a real USB vendor or product id, since those are
                // 16-bit unsigned values. So with no saved selection, every device returns false.
                val vendor = store.getInt("cameraVendor", -1)
                val product = store.getInt("cameraProduct", -1)
                isUvcDevice(item) && vendor == item.vendorId && product == item.productId
            }
        }

        @JvmStatic
        fun displayName(item: UsbDevice): String {
            val label = item.productName
            // A missing, empty or whitespace-only product name falls back to the fixed label.
            return if (label == null || label.trim().isEmpty()) "USB-устройство" else label
        }

        @JvmStatic
        fun selectCamera(activity: MainActivity?, label: String) {
            // The cast throws when activity is null, so the lines below may assume a live
            // activity.
            activity as MainActivity
            val manager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
            // The label is a key of UsbManager.deviceList, which is the deviceName of a device. A
            // device unplugged since the list was shown is no longer a key and raises this error.
            val item = manager.deviceList[label] ?: throw IllegalArgumentException("Устройство отключено. Обновите список USB")
            if (!isUvcDevice(item)) throw IllegalArgumentException("Устройство не имеет видеоинтерфейса UVC")
            // commit writes synchronously and reports success. On failure the method throws before
            // selectedDeviceName is changed, so the in-memory choice never runs ahead of what was
            // stored.
            val ok = cameraPrefs(activity).edit()
                .putInt("cameraVendor", item.vendorId)
                .putInt("cameraProduct", item.productId)
                .putString("cameraName", displayName(item))
                .commit()
            if (!ok) throw IllegalStateException("Не удалось сохранить выбор камеры")
            // Keeping the exact device name lets findSelectedDevice pick this device when several
            // attached devices share the same vendor and product ids.
            selectedDeviceName = item.deviceName
        }

        /** Returns the camera preferences, writing the selection version on first use. */
        @JvmStatic
        fun cameraPrefs(context: Context?): SharedPreferences {
            // A null context throws NullPointerException before the preferences are opened.
            val store = context!!.getSharedPreferences("rear_camera", Context.MODE_PRIVATE)
            // The version key marks the migration as done, so this block runs only once per
            // install unless its commit fails.
            if (!store.contains("cameraSelectionVersion")) {
                // An empty store means nothing was ever saved, so a fresh install starts with no
                // selected camera. A store that already holds settings gets the fixed camera below
                // as its selection.
                val fresh = store.all.isEmpty()
                val editor = store.edit().putInt("cameraSelectionVersion", 1)
                if (!fresh) {
                    // Existing installs keep the previously hard-wired camera as their selection
                    editor
                        .putInt("cameraVendor", 6408)
                        .putInt("cameraProduct", 8977)
                        .putString("cameraName", "USB2.0 PC CAMERA")
                }
                // If the commit fails, the version key is not stored and the migration is tried
                // again on the next call, after this one throws.
                if (!editor.commit())
                    throw IllegalStateException("Не удалось сохранить выбор камеры")
            }
            return store
        }

        @JvmStatic
        fun loadCameraSettings(activity: Activity?): HashMap<String, Any?> {
            // The file is read directly, without cameraPrefs, so this call alone never writes the
            // migration keys.
            val store = activity!!.getSharedPreferences("rear_camera", Context.MODE_PRIVATE)
            // stretchAmount wins when present. Without it, the older boolean "stretch" maps true
            // to 1f and false to 0f. Guide offsets default to 0 and guide sizes to 1, which
            // saveCameraSettings also uses as its defaults.
            return hashMapOf(
                "autoOpen" to store.getBoolean("autoOpen", true),
                "mirror" to store.getBoolean("mirror", false),
                "stretch" to store.getFloat("stretchAmount", if (store.getBoolean("stretch", false)) 1f else 0f),
                "guides" to store.getBoolean("guides", false),
                "rotation" to store.getInt("rotation", 0),
                "guideX" to store.getFloat("guideX", 0f),
                "guideY" to store.getFloat("guideY", 0f),
                "guideWidth" to store.getFloat("guideWidth", 1f),
                "guideHeight" to store.getFloat("guideHeight", 1f)
            )
        }

        @JvmStatic
        fun clearRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // The range is [fromIndex, toIndex): for example (arr, 2, 5) nulls indexes 2, 3 and 4.
            // It does nothing when fromIndex >= toIndex and throws when an index is out of bounds.
            for (index in fromIndex until toIndex) {
                array[index] = null
            }
        }

        @JvmStatic
        fun saveCameraSettings(activity: Activity?, settings: Map<String, Any?>) {
            // A missing key reads as null, which fails every `is` test, so all four keys are
            // required. Each must be a Boolean or a Number as shown.
            if (settings["autoOpen"] !is Boolean || settings["mirror"] !is Boolean ||
                settings["guides"] !is Boolean || settings["rotation"] !is Number
            ) throw IllegalArgumentException("Некорректные настройки камеры")
            val rotation = (settings["rotation"] as Number).toInt()
            // stretch may be a Boolean (true becomes 1f) or a Number. A missing key becomes 0f,
            // and any other type throws in numberSetting.
            val stretch = when (val value = settings["stretch"]) {
                is Boolean -> if (value) 1f else 0f
                else -> numberSetting(settings, "stretch", 0f)
            }
            // NaN, infinities and values outside 0..1 are rejected. A value of 0.5 is the 50% the
            // message speaks of.
            if (!stretch.isFinite() || stretch < 0f || stretch > 1f)
                throw IllegalArgumentException("Растягивание должно быть от 0 до 100%")
            // Only the four right angles are accepted, after truncation to Int. So 90.7 passes as
            // 90.
            if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270)
                throw IllegalArgumentException("Допустимый поворот: 0, 90, 180, 270")
            // Guide values are clamped, not rejected: guideX 0.8 is stored as 0.5 and guideWidth
            // 0.1 as 0.4. Non-numeric values still throw through numberSetting.
            val guideX = numberSetting(settings, "guideX", 0f).coerceIn(-0.5f, 0.5f)
            val guideY = numberSetting(settings, "guideY", 0f).coerceIn(-0.5f, 0.5f)
            val guideWidth = numberSetting(settings, "guideWidth", 1f).coerceIn(0.4f, 2f)
            val guideHeight = numberSetting(settings, "guideHeight", 1f).coerceIn(0.4f, 2f)
            // Every check runs before this edit, so bad input never leaves a partial write. The
            // boolean "stretch" is kept true only at exactly 1f, which matches loadCameraSettings'
            // fallback. apply writes in the background and reports no failure, unlike the commit
            // in selectCamera.
            cameraPrefs(activity).edit()
                .putBoolean("autoOpen", settings["autoOpen"] as Boolean)
                .putBoolean("mirror", settings["mirror"] as Boolean)
                .putFloat("stretchAmount", stretch)
                .putBoolean("stretch", stretch == 1f)
                .putBoolean("guides", settings["guides"] as Boolean)
                .putInt("rotation", rotation)
                .putFloat("guideX", guideX)
                .putFloat("guideY", guideY)
                .putFloat("guideWidth", guideWidth)
                .putFloat("guideHeight", guideHeight)
                .apply()
        }

        @JvmStatic
        fun collectCameraState(activity: MainActivity?): HashMap<String, Any?> {
            // cameraPrefs is called first so that a pending migration is stored before
            // loadCameraSettings reads the same file.
            val store = cameraPrefs(activity)
            // The settings map is copied into a new HashMap before the device keys are added to
            // it.
            val result = HashMap<String, Any?>(loadCameraSettings(activity))
            val devices = listUsbDevices(activity)
            // selected is null when the saved camera is not attached, giving connected false and
            // null device fields.
            val selected = findSelectedDevice(activity, devices)
            result["connected"] = selected != null
            result["device"] = selected?.let { displayName(it) }
            result["selectedDeviceId"] = selected?.deviceName
            // The saved selection is reported even while that camera is unplugged. It is null only
            // when no vendor was ever stored, as on a fresh install.
            result["selection"] = if (store.contains("cameraVendor")) {
                hashMapOf<String, Any?>(
                    "name" to store.getString("cameraName", "USB-камера"),
                    "vendorId" to store.getInt("cameraVendor", -1),
                    "productId" to store.getInt("cameraProduct", -1)
                )
            } else null
            // Every attached USB device is listed, with isCamera telling UVC devices apart from
            // the rest.
            result["devices"] = devices.map { item ->
                hashMapOf<String, Any?>(
                    "id" to item.deviceName,
                    "name" to displayName(item),
                    "manufacturer" to item.manufacturerName,
                    "vendorId" to item.vendorId,
                    "productId" to item.productId,
                    "isCamera" to isUvcDevice(item)
                )
            }
            return result
        }

        /** Starts the coroutine [block] on [receiver]; a failure while starting is passed to [completion] and rethrown. */
        @JvmStatic
        @OptIn(InternalCoroutinesApi::class)
        fun handleRequest(block: Function2<Any?, Continuation<Any?>, Any?>, receiver: AbstractCoroutine<Any?>, completion: AbstractCoroutine<Any?>) {
            try {
                // The cast relies on a suspend lambda with a receiver compiling to a Function2
                // whose last argument is the continuation. intercepted() routes the start through
                // the dispatcher of the completion's context.
                val continuation = (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion).intercepted()
                continuation.resumeCancellableWith(Result.success(Unit))
            } catch (e: Throwable) {
                // The completion is resumed with the failure before the rethrow, so code waiting
                // on it learns of the error too.
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        /** Prefers the last selected device, else the first connected device that matches the saved camera. */
        @JvmStatic
        fun findSelectedDevice(context: Context?, devices: ArrayList<UsbDevice>): UsbDevice? {
            // Example: devices A and B both match the saved vendor and product. If
            // selectedDeviceName equals B's name, B is returned; otherwise A, the first match in
            // list order. Each isSelectedCamera call reads the preferences again.
            var firstMatch: UsbDevice? = null
            for (item in devices) {
                if (!isSelectedCamera(context, item)) continue
                if (item.deviceName == selectedDeviceName) return item
                if (firstMatch == null) firstMatch = item
            }
            return firstMatch
        }

        @JvmStatic
        fun numberSetting(settings: Map<String, Any?>, key: String, defaultNumber: Float): Float {
            // An absent key yields the default, but a key present with a null value throws,
            // because null is not a Number.
            if (!settings.containsKey(key)) return defaultNumber
            val number = settings[key]
            if (number !is Number) throw IllegalArgumentException("Некорректная настройка: $key")
            return number.toFloat()
        }

        @JvmStatic
        fun readFlutterMetadata(context: Context?): FlutterApplicationInfo {
            val info: ApplicationInfo = try {
                // Looking up the app's own package is not expected to fail, so
                // NameNotFoundException is wrapped in an unchecked exception.
                context!!.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                throw RuntimeException(e)
            }
            val metaData = info.metaData
            // The public metadata key is read first, and the older key name is the fallback; no
            // metadata gives null.
            val libraryName = if (metaData == null) null else {
                metaData.getString(LoaderMetadataKeys.PUBLIC_AOT_SHARED_LIBRARY_NAME.name, null) ?: metaData.getString(LoaderMetadataKeys.AOT_SHARED_LIBRARY_NAME.name)
            }
            metaData?.getString(LoaderMetadataKeys.PUBLIC_VM_SNAPSHOT_DATA.name, null)
            metaData?.getString(LoaderMetadataKeys.PUBLIC_ISOLATE_SNAPSHOT_DATA.name, null)
            val assetsDir = if (metaData == null) null else {
                metaData.getString(LoaderMetadataKeys.PUBLIC_FLUTTER_ASSETS_DIR.name, null) ?: metaData.getString(LoaderMetadataKeys.FLUTTER_ASSETS_DIR.name)
            }
            var networkPolicy: String? = null
            if (metaData != null) {
                // 0 means no network-policy resource was declared, and networkPolicy then stays
                // null.
                val policyResource = metaData.getInt("io.flutter.network-policy", 0)
                if (policyResource > 0) {
                    val domains = JSONArray()
                    try {
                        val parser = context!!.resources.getXml(policyResource)
                        // The first next() moves past START_DOCUMENT onto the first real event.
                        parser.next()
                        var eventType = parser.eventType
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            // parseDomainConfig consumes each domain-config element up to its end
                            // tag, nested ones included. This loop therefore starts it only on
                            // domain-configs that are not inside another one, with cleartext
                            // defaulting to false.
                            if (eventType == XmlPullParser.START_TAG && parser.name == "domain-config") {
                                parseDomainConfig(parser, domains, false)
                            }
                            eventType = parser.next()
                        }
                        // The result is a JSON array of [host, includeSubdomains,
                        // cleartextTrafficPermitted] arrays, for example [["host",true,false]].
                        networkPolicy = domains.toString()
                    } catch (e: IOException) {
                        // an unreadable policy leaves it unset
                    } catch (e: XmlPullParserException) {
                        // an unreadable policy leaves it unset
                    }
                }
            }
            // Plugin auto-registration defaults to true when there is no metadata or no such key.
            return FlutterApplicationInfo(
                libraryName,
                assetsDir,
                networkPolicy,
                info.nativeLibraryDir,
                metaData?.getBoolean("io.flutter.automatically-register-plugins", true) ?: true
            )
        }

        @JvmStatic
        fun isLargeFont(context: Context?): Boolean {
            // Example: a fontScale of 1.3 counts as large and 1.15 does not. A null context
            // throws.
            return context!!.resources.configuration.fontScale >= 1.3f
        }

        /** Appends [domain, includeSubdomains, cleartextTrafficPermitted] entries of a domain-config element. */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseDomainConfig(parser: XmlResourceParser?, result: JSONArray?, cleartextDefault: Boolean) {
            // The cast throws when parser is null. The parser must sit on a domain-config start
            // tag, because the attribute is read from the current element.
            parser as XmlResourceParser
            // A nested domain-config takes its parent's value as the default unless it sets the
            // attribute itself.
            val cleartextPermitted = parser.getAttributeBooleanValue(null as String?, "cleartextTrafficPermitted", cleartextDefault)
            while (true) {
                val token = parser.next()
                if (token != XmlPullParser.START_TAG) {
                    // Children are consumed in full, so the first end tag that reaches here is
                    // this domain-config's own, and the method returns there.
                    if (token == XmlPullParser.END_TAG) {
                        return
                    }
                } else if (parser.name == "domain") {
                    val includeSubdomains = parser.getAttributeBooleanValue(null as String?, "includeSubdomains", false)
                    // A domain element must hold text and then close straight away. An empty
                    // <domain/> or a child element inside it throws IllegalStateException, which
                    // readFlutterMetadata does not catch.
                    parser.next()
                    if (parser.eventType != XmlPullParser.TEXT)
                        throw IllegalStateException("Expected text")
                    val authority = parser.text.trim()
                    val entry = JSONArray()
                    entry.put(authority)
                    entry.put(includeSubdomains)
                    entry.put(cleartextPermitted)
                    result!!.put(entry)
                    parser.next()
                    if (parser.eventType != XmlPullParser.END_TAG)
                        throw IllegalStateException("Expected end of domain tag")
                } else if (parser.name == "domain-config") {
                    // The recursion passes this element's cleartext value down as the default for
                    // the nested block.
                    parseDomainConfig(parser, result, cleartextPermitted)
                } else {
                    // skip an unknown element up to its end tag
                    val tagName = parser.name
                    var eventType = parser.eventType
                    // The inner loop advances until the end tag whose name matches the element
                    // being skipped.
                    while (eventType != XmlPullParser.END_TAG || parser.name !== tagName) {
                        eventType = parser.next()
                    }
                }
            }
        }

        @JvmStatic
        fun compileShader(type: Int, source: String): Int {
            // OpenGL calls act on the GL context current on the calling thread, so this must run
            // on a thread that has one.
            val shader = GLES20.glCreateShader(type)
            checkGlError("glCreateShader type=$type")
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            val value = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, value, 0)
            // A compile status of 0 means failure: the log is printed, the shader is deleted, and
            // 0 is returned. 0 is never a valid shader name, so callers test for it.
            return if (value[0] == 0) {
                Log.e("GLHelper", "Could not compile shader $type:")
                Log.e("GLHelper", " " + GLES20.glGetShaderInfoLog(shader))
                GLES20.glDeleteShader(shader)
                0
            } else shader
        }

        @JvmStatic
        fun createProgram(vertexSource: String, fragmentSource: String): Int {
            // Each shader is compiled in order. A 0 from either stops the method with 0 before any
            // program is created.
            val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
            if (vertexShader == 0) return 0
            val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
            if (fragmentShader == 0) return 0
            val program = GLES20.glCreateProgram()
            checkGlError("glCreateProgram")
            if (program == 0) {
                Log.e("GLHelper", "Could not create program")
            }
            GLES20.glAttachShader(program, vertexShader)
            checkGlError("glAttachShader")
            GLES20.glAttachShader(program, fragmentShader)
            checkGlError("glAttachShader")
            GLES20.glLinkProgram(program)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
            // On a link failure the program is deleted and 0 is returned, the same failure value
            // compileShader uses.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("GLHelper", "Could not link program: ")
                Log.e("GLHelper", GLES20.glGetProgramInfoLog(program))
                GLES20.glDeleteProgram(program)
                return 0
            }
            return program
        }

        @JvmStatic
        fun majorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            // Measures the gap from source's leading edge to dest's near edge. Example for left
            // (17): source.left 100 and dest.right 60 give 40. With dest.right 120 the rects
            // overlap, giving -20, which is clamped to 0.
            val distance = when (direction) {
                17 -> source.left - dest.right
                33 -> source.top - dest.bottom
                66 -> dest.left - source.right
                130 -> dest.top - source.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            return Math.max(0, distance)
        }

        @JvmStatic
        fun minorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            return when (direction) {
                // The centers are compared across the direction of travel, with integer halving.
                // Example: source top 0 and height 100 gives center 50, dest top 30 and height 20
                // gives center 40, so the result is 10.
                17, 66 -> Math.abs(source.height() / 2 + source.top - (dest.height() / 2 + dest.top))
                33, 130 -> Math.abs(source.width() / 2 + source.left - (dest.width() / 2 + dest.left))
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /** Maps the content behind [uri] read-only; null when it can't be opened or read. */
        @JvmStatic
        fun mapFile(context: Context, uri: Uri): MappedByteBuffer? {
            return try {
                // openFileDescriptor may return null, making the whole result null. Both `use`
                // blocks close the descriptor and the stream. The returned mapping stays valid
                // after its channel is closed.
                context.contentResolver.openFileDescriptor(uri, "r", null)?.use { descriptor ->
                    FileInputStream(descriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size())
                    }
                }
            } catch (e: IOException) {
                null
            }
        }

        @JvmStatic
        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // From API 31 the platform returns how much of the pull the effect took in. Older
            // versions can't report that, so the full delta is returned as if all of it was
            // consumed.
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectCompatApi31.onPullDistance(effect, deltaDistance, displacement)
            }
            EdgeEffectCompat.onPull(effect, deltaDistance, displacement)
            return deltaDistance
        }

        @JvmStatic
        fun getPullDistance(effect: EdgeEffect): Float {
            // Below API 31 the pull distance can't be queried, so 0 is reported.
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectCompatApi31.getDistance(effect)
            }
            return 0f
        }

        @JvmStatic
        fun validateReflection(errorMessage: String?, block: Function0<*>): Boolean {
            return try {
                // The block must return a Boolean, or a ClassCastException escapes. Only missing
                // classes and methods are caught, and a null message logs nothing when the block
                // returns false.
                val valid = block.invoke() as Boolean
                if (!valid && errorMessage != null) {
                    Log.e("ReflectionGuard", errorMessage)
                }
                valid
            } catch (e: ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: " + (errorMessage ?: ""))
                false
            } catch (e: NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: " + (errorMessage ?: ""))
                false
            }
        }

        /** Applies the mirroring part of an EXIF orientation; other orientations return the bitmap as is. */
        @JvmStatic
        fun flipForExifOrientation(bitmap: Bitmap?, orientation: Int): Bitmap? {
            if (bitmap == null) return bitmap
            when (orientation) {
                // Orientations 1, 3, 6 and 8 involve no mirroring. Orientations 5 and 7 get only
                // their flip here, and their rotation is not applied.
                1, 3, 6, 8 -> return bitmap
                2, 4, 5, 7 -> {
                    val width = bitmap.width
                    val height = bitmap.height
                    val matrix = Matrix()
                    when (orientation) {
                        2, 7 -> matrix.setScale(-1f, 1f, width / 2f, height / 2f)
                        4, 5 -> matrix.setScale(1f, -1f, width / 2f, height / 2f)
                        else -> return bitmap
                    }
                    // The original bitmap is recycled whenever a new one is made, so callers must
                    // not use the bitmap they passed in after this call returns.
                    val flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                    if (flipped !== bitmap) {
                        bitmap.recycle()
                    }
                    return flipped
                }
                else -> {
                    Log.e("ImageUtils", "Unknown EXIF orientation: $orientation")
                    return bitmap
                }
            }
        }

        /** Whether [rect1] is a better focus candidate than [rect2] along the beam of [source]. */
        @JvmStatic
        fun beamBeats(direction: Int, source: Rect, rect1: Rect, rect2: Rect): Boolean {
            // rect1 can win only when it lies in source's beam and rect2 does not.
            val rect1InBeam = beamsOverlap(direction, source, rect1)
            if (!beamsOverlap(direction, source, rect2) && rect1InBeam) {
                // True when rect2 is not wholly past source's leading edge. For left (17),
                // source.left < rect2.right means rect2 reaches back to source or beyond it, so
                // rect1 wins.
                val rect2NotAhead = when (direction) {
                    17 -> source.left < rect2.right
                    33 -> source.top < rect2.bottom
                    66 -> source.right > rect2.left
                    130 -> source.bottom > rect2.top
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                if (rect2NotAhead) {
                    return true
                }
                // For left and right, an in-beam rect1 always wins here. For up and down, it loses
                // if its near edge is at least as far as rect2's far edge. Example for up (33):
                // source.top 500 and rect1.bottom 300 give distance 200. rect2.top 350 gives 150,
                // and 200 >= max(1, 150) means false.
                if (direction != 17 && direction != 66) {
                    val distance = majorAxisDistance(direction, source, rect1)
                    val farEdgeDistance = when (direction) {
                        17 -> source.left - rect2.left
                        33 -> source.top - rect2.top
                        66 -> rect2.right - source.right
                        130 -> rect2.bottom - source.bottom
                        else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    }
                    if (distance >= Math.max(1, farEdgeDistance)) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun beamsOverlap(direction: Int, source: Rect, dest: Rect): Boolean {
            return when (direction) {
                // Edges count as inclusive, so rects that only touch overlap. Example for left: a
                // source spanning y 100..200 and a dest spanning 200..300 overlap.
                17, 66 -> dest.bottom >= source.top && dest.top <= source.bottom
                33, 130 -> dest.right >= source.left && dest.left <= source.right
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun checkGlError(op: String) {
            // Only one pending error is read per call. The error is logged with a stack trace and
            // not thrown, so callers carry on after a GL error.
            val error = GLES20.glGetError()
            if (error != 0) {
                val s = "$op: glError 0x${Integer.toHexString(error)}"
                Log.e("GLHelper", s)
                Throwable(s).printStackTrace()
            }
        }

        /** Closes [closeable]; a failure while closing is added to [cause] when there is one. */
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                // With no cause, a close failure propagates. With a cause, the failure is added to
                // it as suppressed, so the original exception stays the one reported.
                if (cause == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        cause.addSuppressed(closeException)
                    }
                }
            }
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                // Only IOException is swallowed; other exceptions from close still propagate.
                try {
                    closeable.close()
                } catch (e: IOException) {
                    // ignored
                }
            }
        }

        @JvmStatic
        fun copyResourceToFile(file: File, resources: Resources, id: Int): Boolean {
            var stream: InputStream? = null
            try {
                // If openRawResource throws, stream is still null, and closeQuietly accepts null
                // in the finally block.
                stream = resources.openRawResource(id)
                return copyStreamToFile(file, stream)
            } finally {
                closeQuietly(stream)
            }
        }

        @JvmStatic
        fun copyStreamToFile(file: File, stream: InputStream): Boolean {
            // Disk writes are allowed on this thread for the copy. The previous policy is saved
            // and restored in the finally block.
            val policy = StrictMode.allowThreadDiskWrites()
            var output: FileOutputStream? = null
            try {
                // An existing file is truncated, not appended to. If the copy fails after that, a
                // partial file stays behind while the method returns false.
                output = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                closeQuietly(output)
                StrictMode.setThreadPolicy(policy)
            }
        }

        @JvmStatic
        fun doesReturn(method: Method, clazz: KClass<*>): Boolean {
            // Classes are compared exactly, so a method whose return type is a subclass does not
            // match. Int::class.java is the primitive int, so it matches `int` and not Integer.
            return method.returnType == clazz.java
        }

        @JvmStatic
        fun findEndpoint(device: UsbDevice, endpointNumber: Int, direction: Int): UsbEndpoint? {
            // Endpoints are searched over every interface, alternate settings included, and the
            // first match is returned. endpointNumber excludes the direction bit, which is why
            // direction is checked on its own.
            for (interfaceIndex in 0 until device.interfaceCount) {
                val usbInterface = device.getInterface(interfaceIndex)
                for (endpointIndex in 0 until usbInterface.endpointCount) {
                    val endpoint = usbInterface.getEndpoint(endpointIndex)
                    if (endpoint.endpointNumber == endpointNumber && endpoint.direction == direction) {
                        return endpoint
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun findInterface(device: UsbDevice, id: Int, alternateSetting: Int): UsbInterface? {
            for (interfaceIndex in 0 until device.interfaceCount) {
                val usbInterface = device.getInterface(interfaceIndex)
                // The same interface id appears once for each alternate setting, so both values
                // are needed to pick one entry.
                if (usbInterface.id == id && usbInterface.alternateSetting == alternateSetting) {
                    return usbInterface
                }
            }
            return null
        }

        /** Loads a color state list, using the shared per-theme cache when its entry is still valid. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun loadColorStateList(context: Context, id: Int): ColorStateList? {
            val resources = context.resources
            val theme = context.theme
            // Cache entries are keyed by the pair (resources, theme) and then by resource id.
            val key = ColorStateListCacheKey(resources, theme)
            var cached: ColorStateList? = null
            // ResourcesCompat.colorStateCacheLock guards every read and write of the cache map
            // ResourcesCompat.colorStateCaches.
            synchronized(ResourcesCompat.colorStateCacheLock) {
                val entries = (ResourcesCompat.colorStateCaches as WeakHashMap<Any, SparseArray<ColorStateListCacheEntry>>)[key]
                if (entries != null && entries.size() > 0) {
                    val entry = entries.get(id)
                    if (entry != null) {
                        // An entry is valid only when it was built for the current configuration
                        // and the same theme, with a hash of 0 standing for no theme. A stale
                        // entry is removed so that it is rebuilt below.
                        if (entry.configuration == resources.configuration &&
                            (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())
                        ) {
                            cached = entry.value
                        } else {
                            entries.remove(id)
                        }
                    }
                }
            }
            // The cache hit returns after the lock is released, and inflation below runs without
            // holding the lock.
            cached?.let { return it }
            // Each thread reuses one TypedValue instead of allocating a new one per call. Passing
            // true to getValue resolves references to their final value.
            val threadValue = ResourcesCompat.typedValue as ThreadLocal<TypedValue>
            var value = threadValue.get()
            if (value == null) {
                value = TypedValue()
                threadValue.set(value)
            }
            resources.getValue(id, value, true)
            var list: ColorStateList? = null
            // plain color values are left to the framework
            if (value.type < TypedValue.TYPE_FIRST_COLOR_INT || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
                val parser = resources.getXml(id)
                try {
                    list = ColorStateListInflaterCompat.createFromXml(resources, parser, theme)
                } catch (e: Exception) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
                }
            }
            // Only lists inflated here are cached, and the framework fallback below is never
            // stored.
            if (list != null) {
                synchronized(ResourcesCompat.colorStateCacheLock) {
                    val cache = ResourcesCompat.colorStateCaches as WeakHashMap<Any, SparseArray<ColorStateListCacheEntry>>
                    var entries = cache[key]
                    if (entries == null) {
                        entries = SparseArray()
                        cache[key] = entries
                    }
                    // The entry records the configuration and theme that the validity check above
                    // compares against.
                    entries.append(id, ColorStateListCacheEntry(list, key.resources.configuration, theme))
                }
            } else {
                list = resources.getColorStateList(id, theme)
            }
            return list
        }

        @JvmStatic
        fun colorStateListFromAttributes(context: Context, array: TypedArray, index: Int): ColorStateList? {
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                // A resource id of 0 means the attribute holds an inline color, not a reference.
                // That case goes to the array's own getColorStateList, as does a null from
                // loadColorStateList.
                if (resourceId != 0) {
                    val list = loadColorStateList(context, resourceId)
                    if (list != null) {
                        return list
                    }
                }
            }
            return array.getColorStateList(index)
        }

        @JvmStatic
        fun colorStateListFromTintArray(context: Context, tintArray: TintTypedArray, index: Int): ColorStateList? {
            // The same lookup as colorStateListFromAttributes, run on the wrapped TypedArray, with
            // the tint array's own getter as the fallback.
            val array = tintArray.wrapped
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = loadColorStateList(context, resourceId)
                    if (list != null) {
                        return list
                    }
                }
            }
            return tintArray.getColorStateList(index)
        }

        @JvmStatic
        fun loadDrawable(context: Context, id: Int): Drawable? {
            // Drawable loading is delegated to the shared ResourceManagerInternal instance.
            return ResourceManagerInternal.get().getDrawable(context, id)
        }

        @JvmStatic
        fun drawableFromAttributes(context: Context, array: TypedArray, index: Int): Drawable? {
            // A referenced drawable goes through loadDrawable. An inline value, or a null result,
            // falls back to TypedArray.getDrawable.
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawable = loadDrawable(context, resourceId)
                    if (drawable != null) {
                        return drawable
                    }
                }
            }
            return array.getDrawable(index)
        }

        /** The platform emoji consistency set; empty when unavailable or holding anything but int arrays. */
        @JvmStatic
        fun emojiConsistencySet(): Set<*> {
            try {
                // The platform class is looked up by reflection. Any Throwable, including a
                // missing class or method, yields the empty set.
                val result = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet")
                    .invoke(null)
                if (result == null) {
                    return Collections.EMPTY_SET
                }
                val set = result as Set<*>
                // One element that is not an IntArray empties the whole result, so callers only
                // ever see int arrays.
                for (item in set) {
                    if (item !is IntArray) {
                        return Collections.EMPTY_SET
                    }
                }
                return set
            } catch (e: Throwable) {
                return Collections.EMPTY_SET
            }
        }

        @JvmStatic
        fun createTempFontFile(context: Context): File? {
            val cacheDir = context.cacheDir ?: return null
            // The process and thread ids in the name keep concurrent callers from colliding.
            // Example: pid 1234 and tid 5 try ".font1234-5-0" through ".font1234-5-99".
            val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
            for (attempt in 0 until 100) {
                val file = File(cacheDir, prefix + attempt)
                try {
                    // createNewFile returns false when the name already exists, so a file is
                    // returned only if this call created it. It returns null after 100 failed
                    // names.
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (e: IOException) {
                    // try the next name
                }
            }
            return null
        }

        @JvmStatic
        fun createTexture(target: Int): Int {
            val textures = IntArray(1)
            // Texture unit 0 is made active, and the new texture is left bound to the target
            // passed in.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glGenTextures(1, textures, 0)
            GLES20.glBindTexture(target, textures[0])
            // Edges are clamped and sampling uses nearest filtering. No image storage is allocated
            // here; filling the texture is up to the caller.
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
            return textures[0]
        }
    }
}
