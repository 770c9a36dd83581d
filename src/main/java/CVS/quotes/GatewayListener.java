/*
 * Forwards connection added, updated, removed and status events, plus account notifications, to
 * its UdsProxy. Each one makes the proxy reselect the connected UDS-capable session. Other
 * callbacks keep the no-op behaviour of the base class.
 */
package CVS.quotes;

import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.order.TradingMode;
import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class GatewayListener extends NoOpParkCareListener implements AccountNotifier {

    /**
     * Checked as non-null at construction, so every callback can call it directly.
     */
    final UdsProxy owner;

    GatewayListener(UdsProxy owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void fireConnectionAdded(AccountSettings settings) {
        owner.selectConnectedAdapter();
    }

    @Override
    public void fireConnectionUpdated(AccountSettings oldSettings, AccountSettings newSettings) {
        owner.selectConnectedAdapter();
    }

    @Override
    public void fireConnectionRemoved(AccountSettings settings) {
        owner.selectConnectedAdapter();
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor descriptor) {
        owner.selectConnectedAdapter();
    }

    @Override
    public void notifyAccount(TradingMode mode, AccountDescription account) {
        owner.selectConnectedAdapter();
    }

}
