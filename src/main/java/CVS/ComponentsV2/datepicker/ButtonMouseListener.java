/*
 * Tracks whether the pointer is over a SubmitButton and forwards clicks to it: entering and
 * leaving flip the hovered flag and repaint, so the button's paint can pick hover colors, and each
 * click calls fireAction.
 */
package CVS.ComponentsV2.datepicker;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ButtonMouseListener extends MouseAdapter {

    final SubmitButton button;
    private boolean hovered;

    ButtonMouseListener(SubmitButton button) {
        Objects.requireNonNull(button);
        this.button = button;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        hovered = true;
        button.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        hovered = false;
        button.repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        button.fireAction();
    }

    public boolean isHovered() {
        return hovered;
    }
}
