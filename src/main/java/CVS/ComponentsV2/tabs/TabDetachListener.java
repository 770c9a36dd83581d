/*
 * Popup menu detach handler: fires the pane's maximize event for the selected tab. The pane must
 * be a CloseAndMaxTabbedPane.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class TabDetachListener extends ActionListenerAdapter {
    final TabbedPaneUI owner;

    TabDetachListener(TabbedPaneUI owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Acts on the selected tab, not on the tab under the pointer.
     */
    @Override
    public void handleAction(ActionEvent e) {
        ((CloseAndMaxTabbedPane)this.owner.pane).fireMaxEvent(null, this.owner.pane.getSelectedIndex());
    }
}
