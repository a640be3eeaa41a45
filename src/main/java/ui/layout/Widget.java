/*
 * Gives each widget four side anchors that are created with it and never replaced; their codes 2
 * to 5 name LEFT, TOP, RIGHT and BOTTOM in EnumNames.
 */
package ui.layout;

/** A laid-out widget: its visibility (8 = gone), its four side nodes and a name for debugging. */
public class Widget {
    public int visibility;
    public String debugName;
    public final LayoutNode leftAnchor = new LayoutNode(this, 2);
    public final LayoutNode topAnchor = new LayoutNode(this, 3);
    public final LayoutNode rightAnchor = new LayoutNode(this, 4);
    public final LayoutNode bottomAnchor = new LayoutNode(this, 5);

    public Widget(String debugName) {
        this.debugName = debugName;
    }
}
