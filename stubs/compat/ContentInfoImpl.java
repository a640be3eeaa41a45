// Stand-in for androidx.core.view.ContentInfoCompat's inner Compat: clip, source and flags.
package compat;

import android.content.ClipData;

public final class ContentInfoImpl {
    private final ClipData clip;
    private final int source;
    private final int flags;

    public ContentInfoImpl(ClipData clip, int source, int flags) {
        this.clip = clip;
        this.source = source;
        this.flags = flags;
    }

    public ClipData getClip() {
        return clip;
    }

    public int getSource() {
        return source;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        // Prints source and flags as numbers; androidx prints their names.
        return "ContentInfoCompat{clip=" + clip.getDescription() + ", source=" + source + ", flags=" + flags + "}";
    }
}
