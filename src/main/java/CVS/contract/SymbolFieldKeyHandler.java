package CVS.contract;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

/**
 * Keys in a symbol field: while the completion popup shows, its keys go to the popup; otherwise
 * Enter submits the typed text and Enter/Escape start or stop quotes. Typing refilters the popup.
 */
class SymbolFieldKeyHandler implements KeyListener {
    final SymbolTextField2 field;

    SymbolFieldKeyHandler(SymbolTextField2 field) {
        this.field = Objects.requireNonNull(field);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (field.completer.isPopupShowing()) {
            field.completer.handleKeyPressed(e);
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            field.fireTextSubmitted(field.getText());
        }
        field.dispatchKey(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (field.completer.isPopupShowing()) {
            field.completer.handleKeyTyped(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        boolean showing = field.completer.isPopupShowing();
        if (showing) {
            field.completer.handleKeyReleased(e);
        }
        if (e.isConsumed() || e.isActionKey()) {
            return;
        }
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_SHIFT
                || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT || code == KeyEvent.VK_TAB) {
            return;
        }
        field.completer.setFilter(field.getText());
    }
}
