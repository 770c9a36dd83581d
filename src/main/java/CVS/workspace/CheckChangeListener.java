/*
 * Relays each check or uncheck of a named item to the owning workspace panel, which updates its
 * trading state for that item.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class CheckChangeListener implements CheckListener {

    final NewWorkspacePanel panel;

    CheckChangeListener(NewWorkspacePanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void checkPerformed(String item, boolean ifChecked) {
        panel.updateTradingState(item, ifChecked);
    }

}
