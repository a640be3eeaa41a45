/*
 * Delivers a received frame to one target chosen by kind at construction: a broadcast Intent, the
 * main-thread frame handler, or a HUD value update. ReceiverContext builds one instance of each
 * kind, and DispatchThread calls all three for every frame. The target's type has to match the
 * kind, or the cast in accept fails.
 */
package app.bluetooth;

import android.content.Intent;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import messaging.EngineBridge;
import hud.HudController;
import protocol.ConnectionType;
import protocol.ProtocolConfig;
import tasks.ValueTask;

public final class FrameDispatcher implements Consumer<Frame> {
    /** Kinds 0 and 1 target a {@link ReceiverContext}, any other kind a {@link HudController}.
     *  Kind 0 broadcasts the frame, kind 1 posts it to the frame handler, any other kind reads a HUD value from it. */
    public final Object target;
    public final int kind;

    public FrameDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Frame f) {
        switch (kind) {
            case 0: {
                ReceiverContext ctx = (ReceiverContext) target;
                ConnectionType type = f.type;
                // The same Intent object is reused for every frame, so each putExtra replaces the
                // earlier value under that key; a type other than the three listed adds no extra.
                Intent intent = ctx.frameIntent;
                if (type == ConnectionType.USB_CDC) {
                    intent.putExtra("cdc", f.payload.array());
                } else if (type == ConnectionType.BLUETOOTH_SPP) {
                    intent.putExtra("bt", f.payload.array());
                } else if (type == ConnectionType.USB_HID) {
                    intent.putExtra("hid", f.payload.array());
                }

                ctx.service.sendBroadcast(intent);
                return;
            }
            case 1: {
                ReceiverContext ctx = (ReceiverContext) target;
                // While EngineBridge.status is 4 the frame is dropped here rather than queued.
                if (EngineBridge.status != 4) {
                    Message msg = ctx.frameHandler.obtainMessage();
                    msg.obj = f;
                    ctx.frameHandler.sendMessage(msg);
                }
                break;
            }
            default: {
                HudController hud = (HudController) target;
                // The HUD value is read only when settingsBytes[4] is 10 and host mode is not 1.
                if (ProtocolConfig.settingsBytes[4] == 10 && EngineBridge.status != 1) {
                    byte[] data = f.payload.array();
                    // Frames starting with "4 3 0 " carry the value as their fourth token.
                    if (data.length >= 7 && data[0] == 52 && data[1] == 32 && data[2] == 51 && data[3] == 32 && data[4] == 48 && data[5] == 32) {
                        String s = new String(data, StandardCharsets.UTF_8).trim();
                        String[] tok = s.split("\\s+");
                        // Exactly four tokens are required, so "4 3 0 42" posts 42 while "4 3 0 42
                        // 9" is ignored.
                        if (tok.length == 4) {
                            int v;
                            try {
                                v = Integer.parseInt(tok[3]);
                                // Only 0 to 60 inclusive pass; "4 3 0 75", or a token that is not
                                // a number, returns without posting.
                                if (v > 60 || v < 0) {
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // The update runs on the HUD's handler rather than on the dispatch
                            // thread.
                            hud.handler.post(new ValueTask(hud, v, 2));
                        }
                    }
                }
                break;
            }
        }
    }
}
