/*
 * Anchor node in a widget layout graph. Each node belongs to a host widget and may attach to one
 * parent node, while a parent keeps a lazily created set of the nodes attached to it. attachTo and
 * detach update both sides of that link and reset the size fields. getEffectiveSize chooses
 * between zero, the hint and the base size by visibility, and setDimension with getValue carries a
 * resolved size.
 */
package ui.layout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

import group.GroupFinder;
import group.WidgetGroup;
import solver.EnumOrdinals;
import solver.Variable;
import text.EnumNames;

public final class LayoutNode {
    public final int kind;
    public LayoutNode parent;
    public HashSet<LayoutNode> children;
    /**
     * Base size given at attach time; getEffectiveSize returns it in the ordinary case.
     */
    public int fallback;
    public Variable cache;
    public boolean sized;
    public int size;
    /**
     * Integer.MIN_VALUE means no hint was given.
     */
    public int hint;
    public final Widget host;

    public LayoutNode(Widget host, int kind) {
        this.children = null;
        this.fallback = 0;
        this.hint = Integer.MIN_VALUE;
        this.host = host;
        this.kind = kind;
    }

    public final void attachTo(LayoutNode parent, int baseSize, int sizeHint) {
        if (parent == null) {
            this.detach();
        } else {
            // The children set of an earlier parent is not updated here.
            this.parent = parent;
            if (this.parent.children == null) {
                this.parent.children = new HashSet<>();
            }

            HashSet<LayoutNode> children = this.parent.children;
            if (children != null) {
                children.add(this);
            }

            this.fallback = baseSize;
            this.hint = sizeHint;
        }
    }

    /**
     * Passes each attached child's host widget to GroupFinder.collect with the same arguments; the
     * order over the set is unspecified.
     */
    public final void dispatchToChildren(int orientation, ArrayList groups, WidgetGroup group) {
        HashSet<LayoutNode> children = this.children;
        if (children != null) {
            for (LayoutNode child : children) {
                GroupFinder.collect(child.host, orientation, groups, group);
            }
        }

    }

    public final int getValue() {
        // A node that was never sized, or was detached since, reads 0.
        return this.sized ? this.size : 0;
    }

    public final int getEffectiveSize() {
        // With fallback 8 and hint 0, the result is 0 when the host is GONE, 0 when only the
        // parent's host is GONE, and 8 otherwise; with no hint it is 8 whenever the host is not
        // GONE.
        if (host.visibility == View.GONE) {
            return 0;
        } else if (this.hint != Integer.MIN_VALUE) {
            LayoutNode parent = this.parent;
            if (parent != null && parent.host.visibility == View.GONE) {
                return this.hint;
            }
        }

        return this.fallback;
    }

    /**
     * Returns true as soon as one attached child's opposite anchor has a parent, for example a
     * child of ordinal 1 whose owner's rightAnchor is attached.
     */
    public final boolean anyChildNeedsLayout() {
        HashSet<LayoutNode> children = this.children;
        if (children != null) {
            for (LayoutNode child : children) {
                Widget owner = child.host;
                int type = child.kind;
                // The anchor on the opposite side of the child's own kind.
                LayoutNode opposite;
                switch (EnumOrdinals.ordinal(type)) {
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // These ordinals have no opposite anchor, so they never yield true.
                        opposite = null;
                        break;
                    case 1:
                        opposite = owner.rightAnchor;
                        break;
                    case 2:
                        opposite = owner.bottomAnchor;
                        break;
                    case 3:
                        opposite = owner.leftAnchor;
                        break;
                    case 4:
                        opposite = owner.topAnchor;
                        break;
                    default:
                        // Any ordinal outside 0 to 8 fails here.
                        throw new AssertionError(EnumNames.typeName(type));
                }
                if (opposite != null && opposite.hasParent()) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean hasParent() {
        return this.parent != null;
    }

    public final void detach() {
        LayoutNode parent;
        HashSet<LayoutNode> children;
        parent = this.parent;
        if (parent != null) {
            children = parent.children;
            if (children != null) {
                children.remove(this);
                // An emptied set is dropped, so the parent again reads as having no children.
                if (this.parent.children.size() == 0) {
                    this.parent.children = null;
                }
            }
        }

        // Dropping this node's children reference leaves those children's parent fields pointing
        // at this node.
        this.children = null;
        this.parent = null;
        this.fallback = 0;
        this.hint = Integer.MIN_VALUE;
        this.sized = false;
        this.size = 0;
    }

    public final void resetCache() {
        Variable cache = this.cache;
        if (cache == null) {
            // Created on the first reset; later calls reuse the same Variable.
            this.cache = new Variable(1);
        } else {
            cache.reset();
        }
    }

    public final void setDimension(int size) {
        this.size = size;
        this.sized = true;
    }

    @Override
    public final String toString() {
        // Host debugName, a colon, then the kind's type name.
        return this.host.debugName + ":" + EnumNames.typeName(this.kind);
    }
}
