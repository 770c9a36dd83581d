package CVS.ComponentsV2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Hands the check box's key presses to its Enter/Escape handling.
 */
class KeyHandler extends KeyAdapter {
    final CVSCheckBox owner;

    KeyHandler(CVSCheckBox owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.handleKey(e);
    }
}
