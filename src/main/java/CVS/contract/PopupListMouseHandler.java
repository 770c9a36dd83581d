package CVS.contract;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Mouse on the popup's list: a click takes the clicked item (a double click when several items may
 * be chosen, so single clicks can build the choice), and the wheel scrolls the list.
 */
class PopupListMouseHandler extends MouseAdapter {
    final ItemsPopup popup;

    PopupListMouseHandler(ItemsPopup popup) {
        this.popup = Objects.requireNonNull(popup);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        this.popup.saveSelection();
        boolean single = this.popup.getSelectionMode() == PopupSelectionMode.SINGLE_SELECTION;
        if (single || e.getClickCount() >= 2) {
            this.popup.commit();
        }
    }

    /**
     * The list listens to the wheel, so the enclosing scroll pane would not see it: it is handed on.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        Component list = e.getComponent();
        JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
        if (pane != null) {
            pane.dispatchEvent(SwingUtilities.convertMouseEvent(list, e, pane));
        }
    }
}
