/*
 * A key listener on the popup's list that passes each press and release not yet consumed to
 * ValuePopup's key handling, where mapped keys hide the popup or select the row.
 */
package CVS.contract;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

class PopupKeyListener extends KeyAdapter {
    final ValuePopup owner;

    PopupKeyListener(ValuePopup owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }
        this.owner.handleKeyPress(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }
        this.owner.handleKeyRelease(e);
    }
}
