/*
 * Ordered list of widgets without duplicates, with an orientation fixed at construction.
 */
package group;

import java.util.ArrayList;

import ui.layout.Widget;

/** Widgets linked to each other along one orientation (0 horizontal, 1 vertical). */
public final class WidgetGroup {
    public final int orientation;
    public final ArrayList<Widget> widgets = new ArrayList<>();

    public WidgetGroup(int orientation) {
        this.orientation = orientation;
    }

    public final boolean add(Widget widget) {
        // A linear scan using equals, so each add takes time in proportion to the group's size.
        if (widgets.contains(widget)) {
            return false;
        }
        widgets.add(widget);
        return true;
    }
}
