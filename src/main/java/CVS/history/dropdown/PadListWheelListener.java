/*
 * Turns mouse wheel rotation over the pad list into list scrolling, passing the rotation count and
 * its sign straight to the list's scroll method.
 */
package CVS.history.dropdown;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

/**
 * Wheel listener for the list in the pad.
 */
class PadListWheelListener
implements MouseWheelListener {
    
    final DropdownPadList list;
    
    PadListWheelListener(DropdownPadList list) {
        this.list = Objects.requireNonNull(list);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        list.scroll(e.getWheelRotation());
    }
}
