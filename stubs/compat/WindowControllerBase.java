// Stand-in for androidx core's WindowInsetsControllerCompat.Impl: base of the window controllers (a_2's other members unused).
package compat;

import android.support.v4.media.session.a_2;
import android.view.Window;

public abstract class WindowControllerBase extends a_2 {
    public final Window window;
    public final DecorViewWrapper decor;
    public final int mode;

    public WindowControllerBase(Window window, DecorViewWrapper decor, int mode) {
        this.window = window;
        this.decor = decor;
        this.mode = mode;
    }

    @Override public void setActive(boolean active) { }
    @Override public void release() { }
    @Override public void writeBytes(byte[] buffer, int start, int count) { }
    @Override public String readString(byte[] buffer, int start, int count) { return ""; }
    @Override public int send(String text, byte[] buffer, int start, int count) { return 0; }
    @Override public void draw(j2.u_2 data, float x, float y) { }
    @Override public void reset() { }
}
