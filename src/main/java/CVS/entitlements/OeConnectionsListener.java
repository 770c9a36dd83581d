package CVS.entitlements;

import CVS.events.NoOpParkCareListener;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.r.order.AccountDescriptor;

import java.util.Objects;

/**
 * Keeps the OE connection registry in step with the order entry events: an account that connects
 * gets a connection, one that disconnects loses it, and a changed accounts list refreshes the
 * entitlements.
 */
class OeConnectionsListener extends NoOpParkCareListener {
    final OeConnectionRegistry registry;

    OeConnectionsListener(OeConnectionRegistry registry) {
        super();
        this.registry = Objects.requireNonNull(registry);
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor account) {
        // Events without account settings, and states other than connected and disconnected, are
        // ignored.
        if (account == null || account.getSettings() == null)
            return;
        if (account.getKind() == ConnectionState.CONNECTED)
            registry.connectionOpened(account.getSettings());
        else if (account.getKind() == ConnectionState.DISCONNECTED)
            registry.connectionClosed(account.getSettings());
    }

    @Override
    public void fireAccountListChanged(TradingMode type) {
        if (type == TradingMode.LIVE)
            registry.accountsChanged();
    }
}
