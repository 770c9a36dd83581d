/*
 * Listens on the card group's tab panel and repaints that panel on every resize; ContractCardGroup
 * removes it in dispose.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;
import java.util.Objects;

class RepaintOnResize extends ComponentListenerAdapter {
    final ContractCardGroup owner;

    RepaintOnResize(ContractCardGroup group) {
        Objects.requireNonNull(group);
        owner = group;
    }

    @Override
    public void handleResized(ComponentEvent e) {
        owner.tabPanel.repaint();
    }
}
