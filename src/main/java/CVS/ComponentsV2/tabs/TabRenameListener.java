/*
 * Popup menu rename handler: fires the pane's rename event for the selected tab. The pane must be
 * a CloseAndMaxTabbedPane.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class TabRenameListener extends ActionListenerAdapter {
    final TabbedPaneUI owner;

    TabRenameListener(TabbedPaneUI owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Acts on the selected tab, not on the tab under the pointer.
     */
    @Override
    public void handleAction(ActionEvent e) {
        ((CloseAndMaxTabbedPane)this.owner.pane).fireRenameEvent(null, this.owner.pane.getSelectedIndex());
    }
}
