/*
 * Registers itself with four parts of the device controller, then answers the Dart side's method
 * calls by forwarding them to that controller. Data to send arrives as text or raw bytes and goes
 * to DeviceController.sendData; a connection query makes each of the three links notify again. The
 * constructor must run after the controller's HID, CDC and SPP managers and its bridge exist,
 * because it writes itself into each of them.
 */
package messaging;

import app.bluetooth.ConnectionState;
import app.bluetooth.DeviceController;
import channel.PendingResult;
import dalbedor.Service.DalbedorService;
import handler.MethodCallHandler;
import hud.HudController;
import message.MethodCall;

/**
 * Joins the service to the Flutter engine: the links report to the Dart side through outgoing,
 * and calls on com.dalbedor.exchange.dart.android reach the controller.
 */
public final class EngineBridge implements MethodCallHandler {
    /** 1: the Flutter app is open, no HUD toast; 4: no engine, nothing goes to the Dart side; 5: the service is destroyed. */
    public static int status;
    public Object engine;
    public final Object service;
    public final Object controller;
    public final HudController hud;
    /** The channel com.dalbedor.exchange.android.dart. */
    public Object outgoing;

    public EngineBridge(DalbedorService service, DeviceController controller, HudController hud) {
        this.service = service;
        this.controller = controller;
        this.hud = hud;
        controller.hidManager.protocol.connection = this;
        ((ConnectionState) controller.cdcManager.state).connection = this;
        controller.sppManager.state.connection = this;
        controller.bridge.host = this;
    }

    @Override
    public void onMethodCall(MethodCall call, PendingResult result) {
        // The constructor only accepts a DeviceController, so this cast always holds.
        DeviceController d = (DeviceController) controller;
        switch (call.method) {
            case "command_send":
                if (call.arguments != null) {
                    // A non-String argument throws ClassCastException here, before result is
                    // answered; a null argument skips the send but still answers success.
                    d.sendData(1, (String) call.arguments, new byte[0]);
                }
                result.success(null);
                break;
            case "command_send_bytes":
                if (call.arguments != null) {
                    // Here the first argument is 0 and the text is empty, the reverse of
                    // command_send; the argument must be a byte[].
                    d.sendData(0, "", (byte[]) call.arguments);
                }
                result.success(null);
                break;
            case "get_connection":
                // The result carries no state: the call only asks the HID, CDC and SPP links to
                // notify with the tag get_connection.
                d.hidManager.protocol.notifyState("get_connection");
                ((ConnectionState) d.cdcManager.state).notifyState("get_connection");
                d.sppManager.state.notifyState("get_connection");
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
