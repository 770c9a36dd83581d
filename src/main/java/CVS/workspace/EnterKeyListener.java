/*
 * On release of Enter, revalidates the workspace panel's contract field and then sends the panel a
 * Yes command, reacting to the key-up event rather than key-down.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterKeyListener extends KeyListenerAdapter {

    final NewWorkspacePanel panel;

    EnterKeyListener(NewWorkspacePanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void handleReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            panel.contractField.revalidate();
            panel.onCommand("Yes");
        }
    }

}
