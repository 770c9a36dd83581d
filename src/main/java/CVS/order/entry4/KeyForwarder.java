/*
 * Relays each key typed, pressed and released event unchanged to the matching onKey handler of its
 * owning ContingencyEntryPanel, which must be non-null when this forwarder is built.
 */
package CVS.order.entry4;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class KeyForwarder
    implements KeyListener {

    final ContingencyEntryPanel owner;

    KeyForwarder(ContingencyEntryPanel s) {
        Objects.requireNonNull(s);
        this.owner = s;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        owner.onKeyTyped(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.onKeyPressed(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        owner.onKeyReleased(e);
    }
}
