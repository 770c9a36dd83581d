/*
 * Tracks whether the mouse is over a style combo and forwards enter and exit events to it; the
 * combo reads isHovered when deciding whether to open or close its popup.
 */
package CVS.pricing.binding;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ComboHoverListener extends MouseAdapter {

    private boolean hovered;
    final StyleComboBox combo;

    ComboHoverListener(StyleComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);;
    }

    public boolean isHovered() {
        return hovered;
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        // Set before notifying the combo, because onHoverEnter calls togglePopup, which reads this
        // flag to decide whether to open the popup.
        this.hovered = true;

        combo.onHoverEnter();
    }

    @Override
    public void mouseExited(MouseEvent me) {
        hovered = false;
        combo.onHoverExit();
    }

}
