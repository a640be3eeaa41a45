/*
 * Runs RearCameraActivity under Robolectric, with a UVC device in the UsbManager shadow and the
 * chosen camera's vendor and product stored in the rear_camera preferences. start builds the
 * screen and gives its TextureView a surface. idle alternates the main and camera-thread loopers
 * and moves the clock on. find, panel and slide reach views by text or content description and
 * move sliders as a user would. Tests check status texts, preview opening and reopening, the
 * settings panel and its saved values, the card's image controls, and the USB attach and detach
 * rules; tearDown quits every camera thread started.
 */
package ru.dalbedor.pm.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.UVCControl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RearCameraActivityTest {
    /**
     * Status shown while the camera is being opened; several tests compare against this exact
     * text.
     */
    static final String OPENING = "Открываем USB-камеру…";
    static final String NO_IMAGE = "Камера открыта, но изображение не поступает. Проверьте видеосигнал и питание.";

    Application app;
    UsbManager usb;
    SharedPreferences prefs;
    UsbDevice camera;
    /**
     * Every activity that made a camera thread, so tearDown can quit its looper.
     */
    final ArrayList<RearCameraActivity> started = new ArrayList<>();

    static UsbDevice usb(String name, int vendor, int product, int deviceClass) {
        return new UsbDevice.Builder(name, vendor, product, deviceClass, 0, 0, "Maker", "Cam", "1.0",
                new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        camera = usb("/dev/bus/usb/001/004", 6408, 8977, 14);
        usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        prefs = app.getSharedPreferences("rear_camera", Context.MODE_PRIVATE);
        // The camera chosen in the app's settings.
        prefs.edit().putInt("cameraSelectionVersion", 1).putInt("cameraVendor", 6408).putInt("cameraProduct", 8977).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Quitting each camera HandlerThread keeps its looper from outliving the test.
        for (RearCameraActivity a : started) a.cameraThread.quit();
    }

    /** Starts the screen as Android does and gives its TextureView a surface, as rendering would. */
    RearCameraActivity start(Intent intent) {
        ActivityController<RearCameraActivity> controller = Robolectric.buildActivity(RearCameraActivity.class, intent).setup();
        RearCameraActivity activity = controller.get();
        // Recorded before the finishing check, so a screen that finished at once still has its
        // thread quit if it made one.
        if (activity.cameraThread != null) started.add(activity);
        // A screen that is already finishing, such as one started for a device that was not
        // chosen, gets no surface.
        if (activity.isFinishing()) return activity;
        SurfaceTexture texture = new SurfaceTexture(0);
        activity.textureView.setSurfaceTexture(texture);
        // The availability callback is invoked directly with a 640×480 size, so the activity sees
        // a ready surface.
        activity.onSurfaceTextureAvailable(texture, 640, 480);
        return activity;
    }

    RearCameraActivity start() {
        return start(new Intent(app, RearCameraActivity.class));
    }

    /** Runs what is due on the main thread and on the camera thread until both are idle. */
    static void idle(RearCameraActivity activity, long millis) {
        // Eight rounds run both loopers in turn, so work one thread posts to the other is picked
        // up. The clock moves only at round 4, so timed tasks fire after immediate ones settle,
        // and their follow-ups still get four rounds.
        for (int i = 0; i < 8; i++) {
            // Time moves on only once what is due now has run on both threads.
            if (i == 4) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            shadowOf(activity.cameraThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends View> T find(View root, Class<T> type, String text) {
        // Matches by content description or by a TextView's text, so buttons labelled by a symbol
        // and plain labels are both found. The search is depth first and returns the first match.
        if (type.isInstance(root) && (text.equals(String.valueOf(root.getContentDescription()))
                || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View panel() {
        // The settings panel is the most recent dialog, so after a reset reopens it this returns
        // the new one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Moves a slider as the user's finger would (progress change from the user, not dragging). */
    static void slide(SeekBar bar, int progress) throws Exception {
        // setProgressInternal is private in ProgressBar, hence reflection; the public setProgress
        // would report the change as not coming from the user.
        Method set = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        set.setAccessible(true);
        set.invoke(bar, progress, true, false);
    }

    @Test
    public void previewOpensOnTheCameraThreadAndReopensAfterTearDown() {
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        RearCameraActivity activity = start();
        // The opening text shows at once, before the camera thread has run.
        assertEquals(OPENING, activity.statusView.getText().toString());
        idle(activity, 0);
        UVCCamera first = activity.uvcCamera;
        // After idling, the camera previews into the activity's own surface texture.
        assertTrue(first.previewing);
        assertSame(activity.textureView.getSurfaceTexture(), first.previewTexture);
        // YUYV 640x480 wins; of its rates 60 is above 30 and 25 is nearest to 30.
        assertEquals(5, first.previewSize.type);
        assertEquals(25, first.previewSize.fps);
        assertEquals(640, activity.previewWidth);
        // A frame clears the status.
        activity.onSurfaceTextureUpdated(first.previewTexture);
        assertEquals(View.GONE, activity.statusView.getVisibility());

        // «↻» tears the camera down and opens it again.
        find(activity.controlsBar, View.class, "↻").performClick();
        assertEquals(OPENING, activity.statusView.getText().toString());
        idle(activity, 0);
        assertFalse(first.previewing);
        assertNotSame(first, activity.uvcCamera);
        assertTrue(activity.uvcCamera.previewing);
        // No frame comes: the status turns into the no-image hint.
        idle(activity, 4000);
        assertEquals(NO_IMAGE, activity.statusView.getText().toString());

        // A tap shows the controls bar for 5 s; «‹» finishes.
        activity.previewContainer.performClick();
        assertEquals(View.VISIBLE, activity.controlsBar.getVisibility());
        idle(activity, 5000);
        assertEquals(View.GONE, activity.controlsBar.getVisibility());
        find(activity.controlsBar, View.class, "‹").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewStatusWithoutCameraOrPermissions() {
        // With no device attached, the status asks the user to connect the chosen camera.
        RearCameraActivity activity = start();
        assertEquals("Подключите выбранную USB-камеру. Выбор камеры — в настройках «Задний ход».",
                activity.statusView.getText().toString());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        activity = start();
        assertEquals("Разрешите доступ к камере для просмотра USB-видеозахвата", activity.statusView.getText().toString());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // 74 is passed as the request code. The denial leaves no camera and a status pointing to
        // the Android settings.
        activity.onRequestPermissionsResult(74, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Доступ к камере запрещён. Разрешите его в настройках Android и нажмите «Повторить».",
                activity.statusView.getText().toString());
        assertEquals(null, activity.uvcCamera);

        // Without USB permission the monitor asks for it; the user refuses.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // false adds the device without USB permission, so the monitor asks for it and the status
        // stays at opening until the broadcast arrives.
        shadowOf(usb).addOrUpdateUsbDevice(camera, false);
        activity = start();
        assertEquals(OPENING, activity.statusView.getText().toString());
        // The broadcast goes to the app's own package and carries a refusal, which turns into the
        // USB-access status.
        app.sendBroadcast(new Intent(USBMonitor.ACTION_USB_PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, camera).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        idle(activity, 0);
        assertEquals("USB-доступ не разрешён. Нажмите «Повторить».", activity.statusView.getText().toString());
        assertEquals(null, activity.uvcCamera);
    }

    @Test
    public void settingsPanelAppliesAndSavesEachChange() throws Exception {
        RearCameraActivity activity = start();
        // The panel opens without any camera, so only display and guide settings are tested here.
        find(activity.controlsBar, View.class, "Настройки камеры").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        find(panel(), View.class, "Зеркальное изображение").performClick();
        // Mirroring flips the X scale; after turning to 90° the flip moves to the Y scale, so the
        // mirror follows the rotation.
        assertEquals(-1f, activity.textureView.getScaleX(), 0f);
        slide(find(panel(), SeekBar.class, "Растянуть на весь экран"), 50);
        find(panel(), View.class, "90°").performClick();
        assertEquals(90f, activity.textureView.getRotation(), 0f);
        assertEquals(-1f, activity.textureView.getScaleY(), 0f);
        find(panel(), View.class, "Показывать линии").performClick();
        assertEquals(View.VISIBLE, activity.guideOverlay.getVisibility());
        // Offset slider 60 gives offsetX 0.1, and height slider 110 gives 150%, stored as 1.5.
        // Stretch 50 is stored as 0.5, and each change is saved to prefs at once.
        slide(find(panel(), SeekBar.class, "Сдвиг влево / вправо"), 60);
        slide(find(panel(), SeekBar.class, "Высота линий"), 110);
        assertNotNull(find(panel(), TextView.class, "Высота линий: 150%"));
        assertEquals(0.1f, activity.guideRect.offsetX, 1e-6);
        assertEquals(true, prefs.getBoolean("mirror", false));
        assertEquals(0.5f, prefs.getFloat("stretchAmount", 0), 1e-6);
        assertEquals(90, prefs.getInt("rotation", 0));
        assertEquals(true, prefs.getBoolean("guides", false));
        assertEquals(0.1f, prefs.getFloat("guideX", 0), 1e-6);
        assertEquals(1.5f, prefs.getFloat("guideHeight", 0), 1e-6);

        // A new screen starts with the saved values.
        RearCameraActivity next = start();
        assertTrue(next.mirror);
        assertEquals(0.5f, next.stretch, 1e-6);
        assertEquals(90, next.rotation);
        assertEquals(1.5f, next.guideRect.scaleY, 1e-6);
        assertEquals(View.VISIBLE, next.guideOverlay.getVisibility());

        // Reset puts the guides back and reopens the panel; «Готово» closes it.
        find(panel(), View.class, "Сбросить положение и размер").performClick();
        assertEquals(0f, activity.guideRect.offsetX, 0f);
        assertEquals(1f, prefs.getFloat("guideHeight", 0), 0f);
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertTrue(reopened.isShowing());
        find(panel(), View.class, "Готово").performClick();
        // Closing completes through the loopers, after which the activity drops its dialog
        // reference.
        idle(activity, 0);
        assertFalse(reopened.isShowing());
        assertEquals(null, activity.settingsDialog);
    }

    @Test
    public void imageControlsShowSetAndResetTheCardValues() throws Exception {
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        RearCameraActivity activity = start();
        // 500 ms lets the camera open, so the panel can read the card's controls.
        idle(activity, 500);
        find(activity.controlsBar, View.class, "Настройки камеры").performClick();
        idle(activity, 0);
        ViewGroup params = activity.usbParamsLayout;
        // Six of the card's eight controls are enabled: one label and one slider each, then reset.
        assertEquals(13, params.getChildCount());
        assertEquals("Яркость: 50%", ((TextView) params.getChildAt(0)).getText().toString());
        assertNotNull(find(params, TextView.class, "Гамма: 0%"));
        // Оттенок is one of the two controls without a slider.
        assertEquals(null, find(params, SeekBar.class, "Оттенок"));

        UVCControl card = activity.uvcCamera.getControl();
        SeekBar brightness = find(params, SeekBar.class, "Яркость");
        slide(brightness, 75);
        // The slider stays disabled while its write waits on the camera thread, and is enabled
        // again once the write has run.
        assertFalse(brightness.isEnabled());
        idle(activity, 0);
        // With this card, 75% writes brightness 32 while the reset value 0 shows as 50%; sharpness
        // 100 writes 7 and resets to 3.
        assertEquals(32, card.getBrightness());
        assertTrue(brightness.isEnabled());
        assertEquals("Яркость: 75%", ((TextView) params.getChildAt(0)).getText().toString());
        slide(find(params, SeekBar.class, "Резкость"), 100);
        idle(activity, 0);
        assertEquals(7, card.getSharpness());

        // Reset writes the card's defaults and rebuilds the layout, so the label is read from the
        // current usbParamsLayout.
        find(params, View.class, "Сбросить изображение на настройки карты").performClick();
        idle(activity, 0);
        assertEquals(0, card.getBrightness());
        assertEquals(3, card.getSharpness());
        assertEquals("Яркость: 50%", ((TextView) activity.usbParamsLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void usbAttachOpensOnlyTheSelectedCameraAndDetachFinishes() {
        UsbDevice other = usb("/dev/bus/usb/001/005", 1234, 5, 14);
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        shadowOf(usb).addOrUpdateUsbDevice(other, true);
        Intent attach = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // An attach intent for a device other than the chosen one makes the screen finish at once.
        assertTrue(start(new Intent(attach).putExtra(UsbManager.EXTRA_DEVICE, other)).isFinishing());

        RearCameraActivity activity = start(new Intent(attach).putExtra(UsbManager.EXTRA_DEVICE, camera));
        assertFalse(activity.isFinishing());
        idle(activity, 0);
        assertTrue(activity.uvcCamera.previewing);

        shadowOf(usb).removeUsbDevice(camera);
        // Removing the device and sending the detach broadcast makes the open screen finish.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle(activity, 0);
        assertTrue(activity.isFinishing());

        // With autoOpen false, even the chosen camera's attach makes the screen finish.
        prefs.edit().putBoolean("autoOpen", false).commit();
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        assertTrue(start(new Intent(attach).putExtra(UsbManager.EXTRA_DEVICE, camera)).isFinishing());
    }
}
