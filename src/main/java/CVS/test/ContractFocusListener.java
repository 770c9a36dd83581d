/*
 * Turns focus loss on the contract field into the panel's "contract" command, so leaving the field
 * updates the quantity editors just like an action would.
 */
package CVS.test;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class ContractFocusListener extends FocusListenerAdapter {
    final QuantitySplitterPanel panel;

    ContractFocusListener(QuantitySplitterPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void handleFocusLost(FocusEvent event) {
        this.panel.onCommand("contract");
    }
}
