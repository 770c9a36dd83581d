/*
 * Search text editor that swallows Enter key presses and uses the Down arrow to move into the
 * first result row; all other keys go to the editor. dispose returns early after the first call,
 * so the superclass is disposed only once.
 */
package CVS.stocks.search;

import CVS.ComponentsV2.editors.TextEditor;

import java.awt.event.KeyEvent;
import java.util.Objects;

class SearchTextField extends TextEditor {
    final StocksLookupPanel panel;

    public SearchTextField(StocksLookupPanel panel, String name) {
        super(name);
        this.panel = Objects.requireNonNull(panel);;
    }

    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        super.dispose();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyChar() == '\n') {
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            e.consume();
            panel.selectFirstItem();
        } else {
            super.keyPressed(e);
        }
    }
}
