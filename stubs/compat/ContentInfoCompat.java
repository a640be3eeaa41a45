// Stand-in for androidx.core.view.ContentInfoCompat: the content handed to a receiver.
package compat;

public final class ContentInfoCompat {
    public final ContentInfoImpl impl;

    public ContentInfoCompat(ContentInfoImpl impl) {
        this.impl = impl;
    }

    @Override
    public String toString() {
        return impl.toString();
    }
}
