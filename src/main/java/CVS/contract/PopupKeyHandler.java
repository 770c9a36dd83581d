/*
 * Key listener on the completion list that forwards pressed, released and typed events to the
 * matching SymbolCompletion handler. Events already consumed by an earlier listener are skipped.
 * SymbolCompletion consumes the keys it maps itself, so listeners that run after it skip those
 * keys too.
 */
package CVS.contract;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class PopupKeyHandler
        implements KeyListener {
    final SymbolCompletion owner;

    PopupKeyHandler(SymbolCompletion owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }
        owner.handleKeyPressed(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }
        owner.handleKeyReleased(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }
        owner.handleKeyTyped(e);
    }
}
