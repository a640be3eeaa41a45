/*
 * Builds groups of widgets joined by anchors through mutual recursion. collect adds a widget and
 * asks the anchors on that orientation's two sides to dispatch further, passing the same list and
 * group on.
 */
package group;

import java.util.ArrayList;

import ui.layout.Widget;

public final class GroupFinder {

    /**
     * Puts the widget into the group (a new one, added to list, when group is null), then the
     * widgets linked to its sides of that orientation: left and right for 0, top and bottom else.
     */
    public static WidgetGroup collect(Widget widget, int orientation, ArrayList list, WidgetGroup group) {
        if (group == null) {
            group = new WidgetGroup(orientation);
            list.add(group);
        }
        // add returns false for a widget already in the group, which stops the walk there and
        // keeps cycles of links from recursing without end.
        if (group.add(widget)) {
            if (orientation == 0) {
                widget.leftAnchor.dispatchToChildren(orientation, list, group);
                widget.rightAnchor.dispatchToChildren(orientation, list, group);
            } else {
                widget.topAnchor.dispatchToChildren(orientation, list, group);
                widget.bottomAnchor.dispatchToChildren(orientation, list, group);
            }
        }
        return group;
    }
}
