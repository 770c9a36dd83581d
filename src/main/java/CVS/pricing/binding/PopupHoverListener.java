/*
 * Tracks whether the mouse is over the style popup and forwards enter and exit events to the
 * combo; the combo checks isHovered before closing the popup.
 */
package CVS.pricing.binding;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class PopupHoverListener extends MouseAdapter {

    private boolean hovered;

    final StyleComboBox combo;

    PopupHoverListener(StyleComboBox combo) {
        super();
        
        this.combo = Objects.requireNonNull(combo);;
    }

    public boolean isHovered() {
        return hovered;
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        this.hovered = true;
        this.combo.onPopupEnter();
    }

    @Override
    public void mouseExited(MouseEvent me) {

        // Cleared before onPopupExit, so the deferred togglePopup no longer counts the popup as
        // hovered.
        hovered = false;
        
        combo.onPopupExit();
    }

}
