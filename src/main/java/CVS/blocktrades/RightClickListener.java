/*
 * Opens the table popup menu on a right-button press. The event is consumed only when a menu was
 * actually shown.
 */
package CVS.blocktrades;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class RightClickListener extends MouseAdapter {

    final ContractMenu owner;

    RightClickListener(ContractMenu owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // Only BUTTON3 is handled; other buttons are left alone.
        if (e.getButton() != MouseEvent.BUTTON3) {
            return;
        }

        if (owner.showMenu(e.getX(), e.getY())) {
            e.consume();
        }
    }
}
