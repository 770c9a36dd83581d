/*
 * Turns Page Up, Page Down, Up and Down key presses into the view's named scroll commands,
 * consuming each one it handles; any other key is left untouched for other listeners.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keyboard navigation handler for the options view:
 * - PageUp/PageDown: scroll by page
 * - Up/Down arrows: scroll by one row
 */
class KeyNavigationListener extends KeyListenerAdapter {
    final OptionsView view;

    KeyNavigationListener(OptionsView view) {
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
    public void handlePressed(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.VK_PAGE_DOWN) {
            view.actionPerformed("Page Down");
            // Consuming marks the key as handled, so components that check isConsumed do not act
            // on it again.
            event.consume();
        } else if (code == KeyEvent.VK_PAGE_UP) {
            view.actionPerformed("Page Up");
            event.consume();
        } else if (code == KeyEvent.VK_UP) {
            view.actionPerformed("Unit Up");
            event.consume();
        } else if (code == KeyEvent.VK_DOWN) {
            view.actionPerformed("Unit Down");
            event.consume();
        }
    }
}
