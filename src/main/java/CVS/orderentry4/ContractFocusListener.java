/*
 * Sends the panel a "contract" command whenever the contract field loses focus, so the order is
 * rebuilt from the fields and the fields are redrawn.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class ContractFocusListener extends FocusListenerAdapter {

    final OrderEntryPanel panel;

    ContractFocusListener(OrderEntryPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void handleFocusLost(FocusEvent e) {
        panel.onCommand("contract");
    }

}
