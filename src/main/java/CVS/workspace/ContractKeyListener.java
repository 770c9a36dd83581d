/*
 * Gives the contract field keyboard shortcuts: Enter revalidates the field and runs the chooser's
 * Ok command, which still checks that a contract was entered, and Escape asks the pop-up to close
 * without choosing.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class ContractKeyListener extends KeyListenerAdapter {

    final ContractChooserPanel panel;

    ContractKeyListener(ContractChooserPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void handlePressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            panel.contractField.revalidate();
            panel.onCommand("Ok");
        }
        if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
            panel.requestClose();
        }
    }

}
