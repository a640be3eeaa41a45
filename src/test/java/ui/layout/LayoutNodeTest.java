/*
 * Walks LayoutNode anchors of Widget objects through linking, margin lookup, layout checks,
 * grouping and unlinking in one sequence, each step using the links that the earlier steps left
 * behind.
 */
package ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import group.WidgetGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class LayoutNodeTest {

    @Test
    public void linksSizesGroupsAndUnlinks() {
        Widget a = new Widget("a"), b = new Widget("b"), c = new Widget("c");
        // The second margin, 4, applies once a, the target's widget, has visibility 8.
        b.leftAnchor.attachTo(a.rightAnchor, 16, 4);
        // Integer.MIN_VALUE as the second margin means there is none, so c keeps 8 even when a has
        // visibility 8.
        c.leftAnchor.attachTo(a.rightAnchor, 8, Integer.MIN_VALUE);
        assertSame(a.rightAnchor, b.leftAnchor.parent);
        assertEquals(new HashSet<>(Arrays.asList(b.leftAnchor, c.leftAnchor)), a.rightAnchor.children);
        assertEquals("b:LEFT", b.leftAnchor.toString());

        assertEquals(16, b.leftAnchor.getEffectiveSize());
        a.visibility = 8;
        assertEquals(4, b.leftAnchor.getEffectiveSize());
        assertEquals(8, c.leftAnchor.getEffectiveSize());
        // A child whose own widget has visibility 8 measures 0, whatever its margins.
        b.visibility = 8;
        assertEquals(0, b.leftAnchor.getEffectiveSize());

        assertFalse(a.rightAnchor.anyChildNeedsLayout());
        // b now has both sides linked, and that is what makes anyChildNeedsLayout true for
        // a.rightAnchor.
        b.rightAnchor.attachTo(new Widget("d").leftAnchor, 0, Integer.MIN_VALUE);
        assertTrue(a.rightAnchor.anyChildNeedsLayout());
        Widget f = new Widget("f");
        new LayoutNode(f, 1).attachTo(f.topAnchor, 0, Integer.MIN_VALUE); // a baseline child has no opposite side
        assertFalse(f.topAnchor.anyChildNeedsLayout());

        Widget e = new Widget("e");
        e.leftAnchor.attachTo(c.rightAnchor, 0, Integer.MIN_VALUE);
        ArrayList list = new ArrayList();
        WidgetGroup group = new WidgetGroup(0);
        // e hangs off c's right anchor, so the walk goes on through each child's widget to its
        // other anchors; d is b's parent rather than a child, so it stays out, and no widget is
        // added twice.
        a.rightAnchor.dispatchToChildren(0, list, group);
        assertEquals(new HashSet<>(Arrays.asList(b, c, e)), new HashSet<>(group.widgets));
        assertEquals(3, group.widgets.size());

        b.leftAnchor.detach();
        assertNull(b.leftAnchor.parent);
        assertEquals(new HashSet<>(Arrays.asList(c.leftAnchor)), a.rightAnchor.children);
        // Removing the last child leaves the parent's children null, not empty, and hint goes back
        // to Integer.MIN_VALUE.
        c.leftAnchor.detach();
        assertNull(a.rightAnchor.children);
        assertEquals(0, c.leftAnchor.getEffectiveSize());
        assertEquals(Integer.MIN_VALUE, c.leftAnchor.hint);
    }
}
