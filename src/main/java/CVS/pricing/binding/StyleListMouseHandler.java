package CVS.pricing.binding;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Pointer events on the style list: moving highlights the cell under the pointer, leaving clears
 * the highlight, and releasing the button picks the style under it.
 */
class StyleListMouseHandler extends MouseAdapter {

    final StyleListPopup owner;

    StyleListMouseHandler(StyleListPopup owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        owner.highlight(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        owner.highlight(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        owner.clearHover(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        owner.select(e);
    }

}
