package CVS.orderentry3;

import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.events.NoOpParkCareListener;

/**
 * Any add, update, removal or status change on the accounts refreshes the panel. refresh() handles
 * calls from any thread.
 */
class ConfigModelListener extends NoOpParkCareListener {
    final ServerConfigPanel panel;

    ConfigModelListener(ServerConfigPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onConnectionAdded(AccountSettings acc) {
        panel.refresh();
    }

    @Override
    public void onConnectionUpdated(AccountSettings oldC, AccountSettings newC) {
        panel.refresh();
    }

    @Override
    public void onConnectionRemoved(AccountSettings acc) {
        panel.refresh();
    }

    @Override
    public void onConnectionStatusUpdated(AccountDescriptor acc) {
        panel.refresh();
    }
}
