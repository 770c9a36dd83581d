package CVS.ComponentsV2.shortcuts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

/**
 * Pointer motion over an ItemListView: moving updates the hovered item and its tooltip, dragging
 * scrolls the items and the wheel scrolls them too. Presses and releases go to its ClickListener.
 */
class MouseHandler extends MouseAdapter {
    final ItemListView owner;

    MouseHandler(ItemListView owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        owner.updateTooltip(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        owner.handleDrag(e);
        owner.updateHover(e);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        owner.handleWheel(e);
    }
}
