/*
 * Shows a fullscreen live preview from a USB UVC camera on a TextureView, with a top controls bar,
 * a guide overlay and a settings dialog layered over it. onCreate reads the stored settings and
 * builds the view tree. onStart registers a detach receiver and asks for the CAMERA permission;
 * once it is granted, startMonitor creates a USBMonitor and openUsbCamera requests USB permission
 * for the selected device. Runnables for camera work are posted to a dedicated HandlerThread,
 * while view updates stay on the main thread. openUsbCamera returns early until the activity is
 * started, the monitor exists and the texture is available, so it is called again from
 * startMonitor and from onSurfaceTextureAvailable. A generation counter (frameCounter, mirrored in
 * sequence) lets cancelFrames mark earlier frame work as stale before a teardown.
 */
package ru.dalbedor.pm.camera;

import util.FileUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.media.session.a_2;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import display.WindowAttributesHelper;

import compat.DecorViewWrapper;
import compat.InsetsListeners;
import compat.ReceiverCompat;
import compat.ViewInsetsHelper;
import compat.ViewReflection;
import compat.WindowControllerApi26;
import compat.WindowControllerApi30;
import compat.WindowControllerApi35;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.IntConsumer;

import app.camera.callbacks.ActionClickListener;
import app.camera.callbacks.AtomicIntHolder;
import app.camera.callbacks.ButtonClickListener;
import app.camera.callbacks.CameraStartRunnable;
import app.camera.callbacks.CheckedOptionListener;
import app.camera.callbacks.DeviceMatchScorer;
import app.camera.callbacks.DialogDismissListener;
import app.camera.callbacks.GuideOverlayView;
import app.camera.callbacks.ImageControls;
import app.camera.callbacks.InsetsPaddingListener;
import app.camera.callbacks.LayoutChangeListener;
import app.camera.callbacks.OptionCheckListener;
import app.camera.callbacks.Preset;
import app.camera.callbacks.PreviewLayout;
import app.camera.callbacks.SliderChangeListener;
import app.camera.callbacks.SurfaceReleaseRunnable;
import app.camera.callbacks.TransformSetter;
import app.camera.callbacks.UiTask;
import app.camera.callbacks.UsbConnectListener;
import app.camera.callbacks.UsbEventReceiver;
import app.camera.callbacks.ViewportTransform;

/**
 * Fullscreen preview of the selected USB (UVC) rear camera with overlay
 * controls, parking guides and a settings panel.
 */
public final class RearCameraActivity extends Activity
        implements TextureView.SurfaceTextureListener {
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 74;
    /**
     * Used both as an initial counter value and as the selector 0 passed to several helper
     * callbacks, which tell their cases apart by that number.
     */
    public static final int DEFAULT_ZERO = 0;

    /**
     * Main-thread handler that holds the delayed hideControlsTask; onDestroy clears every callback
     * and message on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared frame generation: cancelFrames increments it and copies the new value into sequence,
     * and onSurfaceTextureUpdated hides the status only while it still matches sequence.
     */
    public final AtomicIntHolder frameCounter = new AtomicIntHolder(DEFAULT_ZERO);
    /**
     * Created and started in onCreate; onStart returns early while cameraHandler is still null.
     */
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    /**
     * Runs in two ways: directly after its pending callbacks are removed (onStart, onStop,
     * showSettings), and posted with a 5000 ms delay from showControls.
     */
    public final UiTask hideControlsTask = new UiTask(this, DEFAULT_ZERO);
    /**
     * Registered in onStart and unregistered in onStop; receiverRegistered records which of the
     * two happened last.
     */
    public final UsbEventReceiver detachReceiver = new UsbEventReceiver(this);

    public FrameLayout previewContainer;
    public TextureView textureView;
    public GuideOverlayView guideOverlay;
    public TextView statusView;
    public LinearLayout controlsBar;
    public LinearLayout usbParamsLayout;
    public TextView titleView;
    /**
     * Null whenever no monitor is running; startMonitor refuses to create a second one, and
     * tearDown sets it back to null.
     */
    public USBMonitor usbMonitor;
    public UVCCamera uvcCamera;
    public Dialog settingsDialog;
    public ImageControls imageControls;
    /**
     * Set to true in onDestroy after tearDown; onSurfaceTextureDestroyed captures its value at the
     * moment the surface goes away.
     */
    public boolean releasing;
    public boolean receiverRegistered;
    /**
     * True from onStart until onStop; almost every entry point returns early while it is false.
     */
    public boolean started;
    /**
     * True only when the launching intent's action is USB device attached; such a launch closes
     * itself whenever the selected device is missing.
     */
    public boolean launchedByUsb;
    /**
     * Prevents a second permission dialog while one is pending; cleared when the result arrives.
     */
    public boolean permissionRequested;
    /**
     * Non-null once an open has been started for a device, which makes openUsbCamera return early;
     * surface destruction and tearDown clear it.
     */
    public String deviceName;
    public int sequence;
    /**
     * Preview frame size in pixels fed to PreviewLayout; it starts at 640x480 until the camera
     * sets it.
     */
    public int previewWidth = 640;
    public int previewHeight = 480;
    /**
     * Cleared by cancelFrames; while it is true and the generation still matches, the next drawn
     * frame hides the status view.
     */
    public boolean statusPending;
    // User settings, loaded from and saved to the stored preferences.
    public boolean mirror;
    /**
     * Fraction from 0 to 1; the settings slider shows it as a percent, so 0.35 appears as 35.
     */
    public float stretch;
    /**
     * Degrees, chosen in the settings dialog from 0, 90, 180 and 270.
     */
    public int rotation;
    public boolean showGuides;
    /**
     * Guide placement: the sliders edit the offsets from -50 to 50 percent and the sizes from 40
     * to 200 percent of the stored value times 100.
     */
    public ViewportTransform guideRect;
    // Set when a setting has changed and has not been saved yet.
    public boolean settingsDirty;

    /**
     * Suppresses the deprecation warning for getParcelableExtra(String), which this method calls.
     */
    @SuppressWarnings("deprecation")
    @Override public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String intentAction = getIntent().getAction();
        launchedByUsb = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intentAction);
        HashMap<String,Object> config = a_2.loadCameraSettings(this);
        // A USB-attach launch finishes at once unless autoOpen is set and the attached device is
        // the selected camera; because this happens before cameraThread exists, the later onStart
        // sees a null cameraHandler and does nothing.
        if (launchedByUsb && (!(Boolean)config.get("autoOpen") || !a_2.isSelectedCamera(this,(UsbDevice)getIntent().getParcelableExtra("device")))) {
            finish();
            return;
        }
        if (launchedByUsb) {
            UsbDevice device=getIntent().getParcelableExtra("device");
            // Records the attached device's name in a_2.selectedDeviceName, but only when it is
            // the selected camera.
            if(a_2.isSelectedCamera(this,device))a_2.selectedDeviceName=device.getDeviceName();
        }
        // Each setting is read by the same key that saveSettings writes back; the Number casts
        // accept whatever numeric type the stored map holds.
        mirror = (Boolean)config.get("mirror");
        stretch = ((Number)config.get("stretch")).floatValue();
        showGuides = (Boolean)config.get("guides");
        rotation = (Integer)config.get("rotation");
        guideRect = new ViewportTransform(
                ((Number)config.get("guideX")).floatValue(),
                ((Number)config.get("guideY")).floatValue(),
                ((Number)config.get("guideWidth")).floatValue(),
                ((Number)config.get("guideHeight")).floatValue());
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cameraThread = new HandlerThread("Dalbedor-UVC");
        cameraThread.start();
        // cameraHandler is bound to the new thread's looper; every runnable posted to it runs off
        // the main thread, in posting order.
        cameraHandler = new Handler(cameraThread.getLooper());

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        controlsBar = new LinearLayout(this);
        controlsBar.setVisibility(View.GONE);
        controlsBar.setGravity(Gravity.CENTER_VERTICAL);
        // Top-to-bottom gradient between two fixed ARGB colours behind the buttons.
        controlsBar.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-1290791651, 1074795805}));
        // Kind 0 is the controls bar's insets listener; showSettings uses kind 1 for the dialog
        // content.
        InsetsPaddingListener barInsets = new InsetsPaddingListener(this,DEFAULT_ZERO);
        // Ensures ViewReflection is initialised.
        Field insetsField = ViewReflection.cachedField;
        InsetsListeners.setOnApplyWindowInsetsListener(controlsBar, barInsets);

        Button back = new Button(this);
        back.setText("‹");
        back.setTextSize(28);
        back.setContentDescription("Назад");
        styleButton(back);
        // ActionClickListener kinds 0 to 3 separate back, reconnect, settings and preview taps;
        // kind 4 is given the dialog for the Done button.
        back.setOnClickListener(new ActionClickListener(DEFAULT_ZERO,this));
        controlsBar.addView(back, new LinearLayout.LayoutParams(dp(48), dp(48)));

        titleView = new TextView(this);
        titleView.setText("Камера заднего вида");
        titleView.setTextColor(Color.rgb(134,227,233));
        titleView.setTextSize(15);
        titleView.setMaxLines(2);
        controlsBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button reconnect = new Button(this);
        reconnect.setText("↻");
        reconnect.setTextSize(24);
        reconnect.setContentDescription("Повторить подключение камеры");
        styleButton(reconnect);
        reconnect.setOnClickListener(new ActionClickListener(1,this));
        controlsBar.addView(reconnect, new LinearLayout.LayoutParams(dp(48), dp(48)));

        ImageButton settings = new ImageButton(this);
        settings.setImageResource(android.R.drawable.ic_menu_manage);
        settings.setColorFilter(Color.rgb(134,227,233));
        settings.setContentDescription("Настройки камеры");
        settings.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x557DE5ED),
                new ColorDrawable(0x2210151D), new ColorDrawable(0xFFFFFFFF)));
        settings.setOnClickListener(new ActionClickListener(2,this));
        controlsBar.addView(settings, new LinearLayout.LayoutParams(dp(48), dp(48)));

        previewContainer = new FrameLayout(this);
        previewContainer.setBackgroundColor(Color.BLACK);
        previewContainer.setContentDescription("Показать кнопки камеры");
        // Tapping the preview area goes to the kind-3 action.
        previewContainer.setOnClickListener(new ActionClickListener(3,this));
        textureView = new TextureView(this);
        // This activity receives the surface callbacks, so a newly available surface both sizes
        // the texture and tries to open the camera.
        textureView.setSurfaceTextureListener(this);
        previewContainer.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        guideOverlay = new GuideOverlayView(this);
        // The overlay's visibility follows the stored showGuides value from the start.
        guideOverlay.setVisibility(showGuides ? View.VISIBLE : View.GONE);
        previewContainer.addView(guideOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Covers the whole preview on a translucent black background; showStatus shows it, and the
        // first frame of the current generation hides it.
        statusView = new TextView(this);
        statusView.setTextColor(Color.WHITE);
        statusView.setTextSize(18);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(24, 24, 24, 24);
        statusView.setBackgroundColor(0x99000000);
        previewContainer.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Relayouts of the container are reported to LayoutChangeListener, which receives this
        // activity.
        previewContainer.addOnLayoutChangeListener(new LayoutChangeListener(this));

        root.addView(previewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the preview container, so the bar is drawn on top of it, pinned to the top
        // edge.
        root.addView(controlsBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
        applyFullscreen(getWindow());
        // Insets are requested once the bar is attached, so its insets listener gets to pad it.
        ViewInsetsHelper.requestApplyInsetsWhenAttached(controlsBar);
        // Initial prompt asking the user to connect the USB capture card, shown until a camera
        // opens.
        showStatus("Подключите USB-карту видеозахвата");
    }

    @Override public final void onStart() {
        super.onStart();
        if (cameraHandler == null || isFinishing()) return;
        started = true;
        // Drops any pending delayed hide and runs the task once immediately instead.
        mainHandler.removeCallbacks(hideControlsTask);
        hideControlsTask.run();
        // The detach receiver stays registered while the activity is started.
        IntentFilter detach = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registration path chosen by API level: 33 and above, 26 to 32, and below 26.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.register33(this, detachReceiver, detach);
        } else if (Build.VERSION.SDK_INT >= 26) {
            ReceiverCompat.register26(this, detachReceiver, detach);
        } else {
            registerReceiver(detachReceiver, detach,null,null);
        }
        // Set only after registration, so onStop unregisters only a receiver that was registered.
        receiverRegistered = true;

        // A USB-launched screen also closes if, by the time it starts, the selected device is no
        // longer in the device list.
        if (launchedByUsb && a_2.findSelectedDevice(
                this, a_2.listUsbDevices(this)) == null) {
            finish();
            return;
        }
        requestCameraPermission();
    }

    /**
     * Entered from requestCameraPermission or from a granted permission result; it returns early
     * while stopped, finishing, or already monitoring.
     */
    public final void startMonitor() {
        if (!started || usbMonitor != null || isFinishing()) return;
        // The one-element array lets the listener refer to the monitor it is built with; the array
        // is filled right after construction.
        final USBMonitor[] monitorRef = new USBMonitor[1];
        usbMonitor = new USBMonitor(this, new UsbConnectListener(this,monitorRef));
        monitorRef[0] = usbMonitor;
        usbMonitor.register();
        // Tries to open at once; if the surface is not yet available, onSurfaceTextureAvailable
        // retries later.
        openUsbCamera();
        // The launching intent may ask to open the settings panel once.
        if (getIntent().getBooleanExtra("showControls", false)) {
            getIntent().removeExtra("showControls");
            showSettings();
        }
    }

    public final void openUsbCamera() {
        // All four conditions must hold: started, monitor present, surface available, and no open
        // already in progress.
        if (!started||usbMonitor==null
                ||!textureView.isAvailable()||deviceName!=null) return;
        UsbDevice device=a_2.findSelectedDevice(this, a_2.listUsbDevices(this));
        if (device == null) {
            // Only the selected device is opened; a USB-launched screen closes
            // when that device is missing.
            if (launchedByUsb) finish();
            else showStatus(
                    "Подключите выбранную USB-камеру. Выбор камеры — в настройках «Задний ход».");
            return;
        }
        // deviceName is set before the permission request, so repeated calls from surface or
        // monitor events do not issue a second request.
        deviceName=device.getDeviceName();
        showStatus("Открываем USB-камеру…");
        // Asks USBMonitor for USB access to the device; the outcome goes to the listener built in
        // startMonitor.
        usbMonitor.requestPermission(device);
    }

    @Override public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // startMonitor reads the showControls extra through getIntent(), so a later intent must
        // replace the stored one for its extra to be seen. With the monitor already running,
        // startMonitor does not run again, so the extra is read here.
        setIntent(intent);
        if (usbMonitor != null && intent.getBooleanExtra("showControls", false)) {
            intent.removeExtra("showControls");
            showSettings();
        }
    }

    public final void requestCameraPermission() {
        // Does nothing once stopped; onStart calls it again on the next start.
        if (!started) return;
        if (checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startMonitor();
            return;
        }
        showStatus("Разрешите доступ к камере для просмотра USB-видеозахвата");
        // The dialog is shown only when none is pending, but the status text is updated on every
        // call.
        if (!permissionRequested) {
            permissionRequested = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                     int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode != CAMERA_PERMISSION_REQUEST) return;
        permissionRequested = false;
        // An empty result array, as when the request is interrupted, counts as a denial and leads
        // to the retry message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startMonitor();
        } else showStatus("Доступ к камере запрещён. Разрешите его в настройках Android и нажмите «Повторить».");
    }

    @Override public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapply the fullscreen mode whenever the window regains focus.
        if (hasFocus) applyFullscreen(getWindow());
    }

    @Override public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Sizes the texture for the current layout before opening the camera.
        updateTransform();
        openUsbCamera();
    }

    /**
     * Recomputes the texture size and rotation whenever the surface size changes.
     */
    @Override public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) { updateTransform(); }
    @Override public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Invalidates frames in flight and clears deviceName, so a later surface can open the
        // device again.
        cancelFrames(); deviceName=null;
        // The value of releasing is captured at this moment, so a surface destroyed during
        // onDestroy carries true and one destroyed earlier carries false.
        // Handler.post returns false once the camera thread's looper is quitting, so the texture
        // is released directly instead of being leaked.
        if (!cameraHandler.post(new SurfaceReleaseRunnable(this,texture,releasing)))texture.release();
        // Returning false keeps TextureView from releasing the SurfaceTexture; the release is left
        // to the posted runnable or the direct call above.
        return false;
    }

    @Override public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // Hides the status on a drawn frame only while started, while a status is pending, and
        // while the generation has not moved since it was recorded.
        if (started && statusPending && frameCounter.matches(sequence)
                && statusView.getVisibility() == View.VISIBLE) statusView.setVisibility(View.GONE);
    }

    @Override public final void onStop() {
        // Cleared first, so callbacks that arrive during the rest of the teardown see the activity
        // as stopped.
        started = false;
        mainHandler.removeCallbacks(hideControlsTask);
        hideControlsTask.run();
        // Unsaved changes are written before the dialog is dismissed and the camera is torn down.
        if (settingsDirty) saveSettings();
        if (settingsDialog != null) settingsDialog.dismiss();
        if (receiverRegistered) {
            unregisterReceiver(detachReceiver);
            receiverRegistered = false;
        }
        // Teardown also runs in onDestroy; a second call finds no monitor and stops after
        // cancelling frames.
        tearDown();
        super.onStop();
    }

    @Override public final void onDestroy() {
        // Passing null removes every pending callback and message on the main handler, including
        // the delayed hide.
        mainHandler.removeCallbacksAndMessages(null);
        if (cameraHandler != null) {
            tearDown();
            releasing = true;
            // With no available surface, a kind-1 UiTask is posted to the camera thread instead;
            // with a surface, the release runs from onSurfaceTextureDestroyed, which then captures
            // releasing as true.
            if (textureView == null || !textureView.isAvailable()) cameraHandler.post(new UiTask(this,1));
        }
        super.onDestroy();
    }

    public final void cancelFrames() {
        // Cleared so that no frame drawn from here on hides the status until statusPending is set
        // again.
        statusPending = false;
        // Changes the generation, so a value read before this call no longer equals it; sequence follows it.
        sequence = frameCounter.counter.incrementAndGet();
        Handler handler = cameraHandler;
        if (handler != null) {
            // Posts a kind-2 UiTask to the camera thread after the generation change, and does
            // nothing while there is no camera handler.
            handler.post(new UiTask(this, 2));
        }
    }

    public final void tearDown() {
        cancelFrames();
        deviceName=null;
        // The field is copied and nulled first, so startMonitor and any repeated call treat the
        // monitor as gone right away.
        final USBMonitor monitor=usbMonitor;
        usbMonitor=null;
        if(monitor==null)return;
        // The monitor is unregistered here; the rest of its cleanup runs on the camera thread.
        monitor.unregister();
        // The rest of the monitor's cleanup is queued behind any earlier camera-thread work.
        cameraHandler.post(new androidx.lifecycle.TeardownRunnable(2,monitor));
    }

    public final void releaseCamera() {
        // imageControls is cleared even when there is no camera to destroy.
        imageControls = null;
        if (uvcCamera == null) return;
        try {
            // A RuntimeException from destroy is logged rather than thrown; the finally block
            // nulls uvcCamera either way, so a repeat call returns at once.
            uvcCamera.destroy(true);
        } catch (RuntimeException exception) {
            Log.w("DalbedorRearCamera", "UVC cleanup", exception);
        } finally {
            uvcCamera = null;
        }
    }

    public final void showStatus(String text) {
        // Returns without effect when called before onCreate has created the view.
        if (statusView == null) return;
        statusView.setText(text);
        statusView.setVisibility(View.VISIBLE);
    }

    public final void showControls() {
        // Ignored while stopped or while a settings dialog reference exists; otherwise each call
        // restarts the 5-second hide timer.
        if (!started||settingsDialog!=null) return;
        controlsBar.setVisibility(View.VISIBLE);
        // Ensures ViewReflection is initialised.
        Field insetsField = ViewReflection.cachedField;
        ViewInsetsHelper.requestApplyInsetsWhenAttached(controlsBar);
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.postDelayed(hideControlsTask, 5000);
    }

    @Override public final boolean dispatchTouchEvent(MotionEvent event) {
        // A touch-down while the bar is visible extends its timer; the event is still dispatched
        // normally.
        if (controlsBar != null && controlsBar.getVisibility() == View.VISIBLE
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) showControls();
        return super.dispatchTouchEvent(event);
    }

    public final void showSettings() {
        // Because && binds tighter than ||, an existing dialog blocks a new one only while it is
        // showing; a dismissed, non-null dialog does not.
        if (!started||isFinishing()||settingsDialog != null
                && settingsDialog.isShowing()) return;
        mainHandler.removeCallbacks(hideControlsTask);
        // The controls bar is hidden now rather than on its timer, so it does not sit over the
        // panel.
        hideControlsTask.run();
        final Dialog dialog = new Dialog(this);
        settingsDialog = dialog;
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int side = dp(16);
        content.setPadding(side, dp(8), side, dp(8));
        content.setBackgroundColor(0x99171F28);
        InsetsPaddingListener contentInsets = new InsetsPaddingListener(this,1);
        // Ensures ViewReflection is initialised.
        Field insetsField = ViewReflection.cachedField;
        InsetsListeners.setOnApplyWindowInsetsListener(content, contentInsets);

        TextView heading = createLabel("Настройки камеры");
        heading.setTextSize(20);
        content.addView(heading);
        ScrollView scroller = new ScrollView(this);
        LinearLayout scrollContent = new LinearLayout(this);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(scrollContent);
        content.addView(scroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Switch mirrorSwitch = new Switch(this);
        mirrorSwitch.setText("Зеркальное изображение");
        // The switch is checked before its listener is attached, so setting the initial state does
        // not count as a user change.
        mirrorSwitch.setChecked(mirror);
        mirrorSwitch.setTextColor(Color.WHITE);
        mirrorSwitch.setOnCheckedChangeListener(new OptionCheckListener(this,DEFAULT_ZERO));
        scrollContent.addView(mirrorSwitch);

        // The stretch slider spans 0 to 100, so a stored 0.5 starts at 50.
        addSlider(scrollContent, "Растянуть на весь экран", Math.round(stretch * 100), 0, 100,
                new TransformSetter(this,4));

        scrollContent.addView(createLabel("Поворот изображения"));
        RadioGroup rotationGroup = new RadioGroup(this);
        rotationGroup.setOrientation(LinearLayout.HORIZONTAL);
        int[] rotations = {0,90,180,270};
        for (int degrees:rotations) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(degrees + "°");
            button.setTextSize(13);
            button.setTextColor(Color.WHITE);
            button.setContentDescription("Поворот " + degrees + " градусов");
            button.setMinHeight(dp(48));
            rotationGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // As with the switches, each button is checked before its listener is set, so only the
            // stored rotation starts selected and the setup fires no change.
            button.setChecked(rotation == degrees);
            button.setOnCheckedChangeListener(new CheckedOptionListener(this,degrees));
        }
        scrollContent.addView(rotationGroup);

        scrollContent.addView(createLabel("Парковочные линии"));
        Switch showGuideSwitch = new Switch(this);
        showGuideSwitch.setText("Показывать линии");
        showGuideSwitch.setChecked(showGuides);
        showGuideSwitch.setTextColor(Color.WHITE);
        showGuideSwitch.setOnCheckedChangeListener(new OptionCheckListener(this,1));
        scrollContent.addView(showGuideSwitch);
        // The offset sliders run from -50 to 50 and the size sliders from 40 to 200, each starting
        // at the stored value times 100, rounded.
        addSlider(scrollContent, "Сдвиг влево / вправо", Math.round(guideRect.offsetX * 100),
                -50, 50, new TransformSetter(this,DEFAULT_ZERO));
        addSlider(scrollContent, "Сдвиг вверх / вниз", Math.round(guideRect.offsetY * 100),
                -50, 50, new TransformSetter(this,1));
        addSlider(scrollContent, "Ширина линий", Math.round(guideRect.scaleX * 100),
                40, 200, new TransformSetter(this,2));
        addSlider(scrollContent, "Высота линий", Math.round(guideRect.scaleY * 100),
                40, 200, new TransformSetter(this,3));
        Button resetGuide = new Button(this);
        resetGuide.setText("Сбросить положение и размер");
        styleButton(resetGuide);
        resetGuide.setOnClickListener(new ButtonClickListener(this,dialog,DEFAULT_ZERO));
        scrollContent.addView(resetGuide);

        scrollContent.addView(createLabel("Изображение · параметры USB-карты"));
        // Placeholder until populateParams replaces the contents, once the camera reports its
        // adjustable parameters.
        usbParamsLayout = new LinearLayout(this);
        usbParamsLayout.setOrientation(LinearLayout.VERTICAL);
        usbParamsLayout.addView(createLabel("Параметры доступны после открытия камеры…"));
        scrollContent.addView(usbParamsLayout);

        Button done = new Button(this);
        done.setText("Готово");
        done.setOnClickListener(new ActionClickListener(4, dialog));
        styleButton(done);
        content.addView(done);

        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogDismissListener(this,dialog));
        dialog.show();
        dialog.getWindow().setDimAmount(0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The panel is docked to the bottom end corner of the screen.
        dialog.getWindow().setGravity(Gravity.END | Gravity.BOTTOM);
        // Width is the smaller of the screen width and 360 dp; height is the smaller of 65 percent
        // of the screen height and 540 dp. At 1080x2400 px with density 2.75 this gives 990 by
        // min(1560, 1485) = 1485 px.
        dialog.getWindow().setLayout(Math.min(getResources().getDisplayMetrics().widthPixels, dp(360)),
                Math.min(Math.round(getResources().getDisplayMetrics().heightPixels * 0.65f),
                        dp(540)));
        applyFullscreen(dialog.getWindow());
        ViewInsetsHelper.requestApplyInsetsWhenAttached(content);
        // Posted with the current sequence value, after the dialog and its placeholder exist.
        cameraHandler.post(new CameraStartRunnable(this,sequence,DEFAULT_ZERO));
    }

    public final void populateParams(ArrayList<Preset> presets) {
        // Ignored unless the dialog is still showing and the parameters layout exists, so a late
        // camera-thread result after dismissal changes nothing.
        if (settingsDialog == null || !settingsDialog.isShowing() || usbParamsLayout == null) return;
        usbParamsLayout.removeAllViews();
        // An empty list replaces the placeholder with a message saying the card offers no
        // adjustable image settings.
        if (presets.isEmpty()) {
            usbParamsLayout.addView(createLabel(
                    "Карта не предоставляет доступных регулировок изображения."));
            return;
        }
        for (final Preset definition : presets) {
            final String name = definition.title;
            final int value = definition.value;
            final TextView label = createLabel(name + ": " + value + "%");
            usbParamsLayout.addView(label);
            final SeekBar slider = new SeekBar(this);
            slider.setMax(100);
            // The stored value is used directly as progress on a 0 to 100 scale.
            slider.setProgress(value);
            slider.setContentDescription(definition.title);
            usbParamsLayout.addView(slider);
            // Each listener receives its label, the preset, the current sequence and the dialog,
            // so a change can update the text and be matched to this open panel.
            slider.setOnSeekBarChangeListener(new SliderChangeListener(this,label, definition,sequence,settingsDialog,1));
        }
        Button reset = new Button(this);
        reset.setText("Сбросить изображение на настройки карты");
        usbParamsLayout.addView(reset);
        styleButton(reset);
        reset.setOnClickListener(new ButtonClickListener(this,reset,1));
    }

    public final TextView createLabel(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(15);
        view.setTextColor(0xFFE3EDF0);
        view.setPadding(0, dp(8), 0, dp(4));
        return view;
    }

    /**
     * The SeekBar runs from 0 to max-min, and the listener receives min to map progress back. For
     * min -50, max 50 and value 10, setMax(100) and setProgress(60) are called.
     */
    public final void addSlider(LinearLayout parent, String name, int value, final int min, int max,
                           final IntConsumer consumer) {
        final TextView label = createLabel(name + ": " + value + "%");
        parent.addView(label);
        SeekBar slider = new SeekBar(this);
        slider.setMax(max - min);
        slider.setProgress(value - min);
        slider.setContentDescription(name);
        parent.addView(slider);
        slider.setOnSeekBarChangeListener(new SliderChangeListener(this,label,name,min,consumer,DEFAULT_ZERO));
    }

    public final void saveSettings() {
        // Starts from the stored map, so keys not written here keep their stored values; the eight
        // user settings are then overwritten.
        HashMap<String,Object> preferences=a_2.loadCameraSettings(this);
        preferences.put("mirror", mirror);
        preferences.put("stretch", stretch);
        preferences.put("rotation", rotation);
        preferences.put("guides", showGuides);
        preferences.put("guideX", guideRect.offsetX);
        preferences.put("guideY", guideRect.offsetY);
        preferences.put("guideWidth", guideRect.scaleX);
        preferences.put("guideHeight", guideRect.scaleY);
        a_2.saveCameraSettings(this,preferences);
        // Cleared only after the save call returns.
        settingsDirty = false;
    }

    /**
     * The lists are copied before sorting, so the camera's own lists are not reordered.
     */
    public static Size pickPreviewSize(UVCCamera camera) {
        List<Size> sizes = new ArrayList<>(camera.getSupportedSizeList());
        // Sizes are tried in the order given by DeviceMatchScorer(0), and within a size the frame
        // rates in the order given by DeviceMatchScorer(1).
        sizes.sort(Comparator.comparingInt(new DeviceMatchScorer(0)));
        for (Size candidate : sizes) {
            // Only sizes whose type is 5 or 7 are tried; all other types are skipped.
            if (candidate.type != 5
                    && candidate.type != 7) continue;
            List<Integer> rates = new ArrayList<>(candidate.fpsList);
            rates.sort(Comparator.comparingInt(new DeviceMatchScorer(1)));
            for (int fps : rates) {
                // Rates of zero or less, and rates above 30, are skipped.
                if (fps <= 0 || fps > 30) continue;
                Size chosen = new Size(candidate.type, candidate.width, candidate.height,
                        fps, candidate.fpsList);
                try {
                    // The first mode the camera accepts is returned; a rejection, thrown as
                    // IllegalArgumentException, moves on to the next rate or size.
                    camera.setPreviewSize(chosen);
                    return chosen;
                } catch (IllegalArgumentException ignored) {
                    // The camera rejected this mode; try the next one.
                }
            }
        }
        // Reached only when every candidate is skipped or rejected, including when the camera
        // reports no sizes at all.
        throw new IllegalStateException("Нет совместимого режима YUYV/MJPEG до 30 fps");
    }
    public final void updateTransform() {
        // Returns until the container has been laid out with a non-zero size; the surface and
        // layout callbacks call it again later.
        if (previewContainer == null || previewContainer.getWidth() == 0
                || previewContainer.getHeight() == 0) return;
        boolean rotated = rotation == 90 || rotation == 270;
        // PreviewLayout turns the container size, the frame size, the rotation and the stretch
        // into the texture's view size.
        PreviewLayout geometry = new PreviewLayout(previewContainer.getWidth(),
                previewContainer.getHeight(), previewWidth, previewHeight, rotation, stretch);
        FrameLayout.LayoutParams textureLayout = new FrameLayout.LayoutParams(
                geometry.viewWidth, geometry.viewHeight, Gravity.CENTER);
        // New layout params are set only when the size actually changed, since setLayoutParams
        // requests a fresh layout pass.
        if (textureView.getLayoutParams().width != textureLayout.width
                || textureView.getLayoutParams().height != textureLayout.height) {
            textureView.setLayoutParams(textureLayout);
        }
        // Mirroring flips the axis that stays horizontal after rotation.
        textureView.setRotation(rotation);
        // With mirror on at 0 or 180 degrees, X is flipped; at 90 or 270 degrees, Y is flipped
        // instead, because the rotation has already turned that axis horizontal.
        textureView.setScaleX(mirror && !rotated ? -1f : 1f);
        textureView.setScaleY(mirror && rotated ? -1f : 1f);
        previewContainer.invalidate();
        // Both views are invalidated so the guide overlay is redrawn over the new texture
        // geometry.
        guideOverlay.invalidate();
    }

    private static final int DEFAULT_STATUS_BAR_COLOR = Color.TRANSPARENT;

    /**
     * Lays the window out edge to edge behind transparent system bars and
     * applies the system bar controller.
     */
    public static void applyFullscreen(Window window) {
        FileUtils.setDecorFitsSystemWindows(window, false);
        // From API 28 the window may draw into the display cutout: ALWAYS mode from API 30,
        // SHORT_EDGES on 28 and 29.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            WindowAttributesHelper.setCutoutMode(attrs, Build.VERSION.SDK_INT >= 30
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            window.setAttributes(attrs);
        }
        // Both system bars are made transparent, so the preview shows behind them.
        window.setStatusBarColor(DEFAULT_STATUS_BAR_COLOR);
        window.setNavigationBarColor(DEFAULT_STATUS_BAR_COLOR);
        if (Build.VERSION.SDK_INT >= 29) {
            io.flutter.plugin.platform.SystemBarContrast.disableContrastEnforcement(window);
        }
        View decor = window.getDecorView();
        // The controller class and its last argument depend on the API level; below 26 the Api30
        // class is used with argument 0.
        a_2 controller = Build.VERSION.SDK_INT >= 35 ? new WindowControllerApi35(window, new DecorViewWrapper(decor), 1)
                : Build.VERSION.SDK_INT >= 30 ? new WindowControllerApi30(window, new DecorViewWrapper(decor), 1)
                : Build.VERSION.SDK_INT >= 26
                ? new WindowControllerApi26(window, new DecorViewWrapper(decor), 0)
                : new WindowControllerApi30(window, new DecorViewWrapper(decor), 0);
        // Hides the system bars and lets a swipe reveal them temporarily; onWindowFocusChanged
        // calls this method again when focus returns.
        controller.hideSystemBars();
        controller.showTransientBarsBySwipe();
    }

    public final void styleButton(Button button) {
        button.setTextColor(0xFF86E3E9);
        // Same ripple background as the settings ImageButton in onCreate, so all controls match.
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(0x557DE5ED),
                new ColorDrawable(0x2210151D), new ColorDrawable(0xFFFFFFFF)));
        // Both minimum-width setters are cleared so a short label such as "‹" keeps the button
        // narrow, while the 48 dp minimum height keeps it easy to tap.
        button.setMinWidth(0); button.setMinimumWidth(0);
        button.setMinHeight(dp(48)); button.setPadding(dp(8), 0, dp(8), 0);
    }
    /**
     * Converts dp to pixels by the display density, rounded; at density 2.0, dp(48) returns 96.
     */
    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
}
