/*
 * Captures a Widget's position, size and the connection of each of its anchors, and can later
 * restore them with applyTo or refresh them from a widget with updateFrom. The anchor list is read
 * once, in the constructor, so both later methods work through the anchors that existed then and
 * look each one up by type on the widget they are given.
 */
package unnamed;

import java.util.ArrayList;

import unnamed.Anchor.AnchorStrength;

public final class WidgetStateSnapshot {
    private ArrayList<WidgetAnchorState> anchorStates = new ArrayList<>();
    private int height;
    private int width;
    private int posX;
    private int posY;

    static final class WidgetAnchorState {
        private Anchor anchor;
        private int connectionCreator;
        private int margin;
        private AnchorStrength strength;
        private Anchor target;

        public WidgetAnchorState(Anchor anAnchor) {
            anchor = anAnchor;
            target = anchor.getTarget();
            margin = anchor.getMargin();
            strength = anchor.getStrength();
            connectionCreator = anchor.getConnectionCreator();
        }

        public final void applyTo(Widget widget) {
            // Restores the connection by reconnecting the widget's anchor of the same type to the
            // saved target with the saved margin, strength and creator; the widget must have an
            // anchor of that type, since the lookup result is used without a check.
            widget.getAnchor(anchor.getType()).connect(target, margin, strength, connectionCreator);
        }

        public final void updateFrom(Widget widget) {
            Anchor found = widget.getAnchor(anchor.getType());
            if (found != null) {
                anchor = found;
                target = anchor.getTarget();
                margin = anchor.getMargin();
                strength = anchor.getStrength();
                connectionCreator = anchor.getConnectionCreator();
                return;
            }
            // With no anchor of this type on the widget, the state falls back to no target, margin
            // 0, STRONG strength and creator 0, while the old anchor is kept so its type can still
            // be looked up.
            target = null;
            margin = 0;
            strength = AnchorStrength.STRONG;
            connectionCreator = 0;
        }
    }

    public WidgetStateSnapshot(Widget widget) {
        posX = widget.getX();
        posY = widget.getY();
        width = widget.getWidth();
        height = widget.getHeight();
        ArrayList<Anchor> anchors = widget.getAnchors();
        for (int i = 0; i < anchors.size(); i++) {
            anchorStates.add(new WidgetAnchorState(anchors.get(i)));
        }
    }

    public final void applyTo(Widget widget) {
        widget.setX(posX);
        widget.setY(posY);
        widget.setWidth(width);
        widget.setHeight(height);
        for (int i = 0; i < anchorStates.size(); i++) {
            anchorStates.get(i).applyTo(widget);
        }
    }

    public final void updateFrom(Widget widget) {
        posX = widget.getX();
        posY = widget.getY();
        width = widget.getWidth();
        height = widget.getHeight();
        for (int i = 0; i < anchorStates.size(); i++) {
            anchorStates.get(i).updateFrom(widget);
        }
    }
}
