/*
 * Key listener that turns the Enter character into the panel's Apply command and the Escape
 * character into its Cancel command; any other key does nothing.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterEscKeyHandler extends KeyListenerAdapter {
    final UdsPropertiesPanel panel;

    EnterEscKeyHandler(UdsPropertiesPanel panel2) {
        Objects.requireNonNull(panel2);
        this.panel = panel2;
    }

    @Override
    public void handlePressed(KeyEvent e) {
        if (e.getKeyChar() == '\n') {
            this.panel.onCommand("Apply");
        } else if (e.getKeyChar() == '\u001b') {
            this.panel.onCommand("Cancel");
        }
    }
}
