/*
 * Refreshes the config panel whenever a connection is added, updated, removed or changes status;
 * all other callbacks are inherited from NoOpParkCareListener.
 */
package CVS.orderentry3;

import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.events.NoOpParkCareListener;

class ConfigModelListener extends NoOpParkCareListener {
    final ServerConfigPanel panel;

    ConfigModelListener(ServerConfigPanel panel) {
        this.panel = panel;
    }

    @Override
    public void fireConnectionAdded(AccountSettings acc) {
        // refresh moves its work to the event thread itself when needed, so each callback simply
        // delegates.
        panel.refresh();
    }

    @Override
    public void fireConnectionUpdated(AccountSettings oldC, AccountSettings newC) {
        panel.refresh();
    }

    @Override
    public void fireConnectionRemoved(AccountSettings acc) {
        panel.refresh();
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor acc) {
        panel.refresh();
    }
}
