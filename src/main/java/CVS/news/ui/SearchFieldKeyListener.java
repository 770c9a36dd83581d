/*
 * Handles keys in the search combo's editor. Enter copies the typed text into the tab name field
 * and runs a search when the panel reports searching as enabled, and every key release re-checks
 * that state.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.KeyListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

/**
 * KeyAdapter that manages keyboard events within the Combo Box search text
 *
 */
class SearchFieldKeyListener extends KeyListenerAdapter {

    final NewsSearchPanel2 owner;

    SearchFieldKeyListener(NewsSearchPanel2 owner) {
        super();
        /* assert */ Objects.requireNonNull(owner);

        this.owner=owner;
    }

    @Override
    public void handlePressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            {
                // Set the search text to tab field
                JTextField jtf = (JTextField) owner.searchCombo.getEditor().getEditorComponent();
                try {
                    owner.tabNameField.setText(jtf.getDocument().getText(0, jtf.getDocument().getLength()));
                } catch (BadLocationException ble) {
                    ErrorReporter.report(ble, this.getClass());
                }

                // The event is consumed only when a search actually runs; otherwise Enter passes
                // on to later handlers.
                if (owner.updateSearchEnabled()) {
                    owner.onCommand("Search");
                    e.consume();
                }
            }
        }
    }

    @Override
    public void handleReleased(KeyEvent e) {
        // Keeps the search enablement current after each keystroke.
        owner.updateSearchEnabled();
    }

}
