/*
 * Passes focus straight on to the contract field whenever the chooser panel gains it, so typing
 * starts in the field; losing focus does nothing.
 */
package CVS.workspace;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class ContractFocusListener implements FocusListener {

    final ContractChooserPanel panel;

    ContractFocusListener(ContractChooserPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent event) {
        panel.contractField.requestFocusInWindow();
    }

    @Override
    public void focusLost(FocusEvent event) {
    }

}
