/*
 * Forwards admin callbacks to the owning component: account changes and loads refresh it,
 * connection status goes to its connection view, and messages become info notifications whose
 * title is prefixed with "Paper Trading Admin - ".
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.orderentry.OrderEntryNotificator;
import CVS.r.order.Security;
import CVS.r.api.AdminListener;
import CVS.order.ConnectionState;

import java.util.Objects;

class TradingEventListener implements AdminListener {

	final ComponentsContingency owner;

	TradingEventListener(ComponentsContingency owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onAccountChanged(Security security) {

		owner.refresh();
	}

	@Override
	public void onAccountLoaded(Security security) {

		owner.refresh();
	}

	@Override
	public void onStatusChanged(ConnectionState status) {
		// The connection view may be absent, and status changes are then dropped.
		if(owner.connectionView != null) {
			owner.connectionView.setStatus(status);
		}
	}

	@Override
	public void onMessage(String title, String message) {
		OrderEntryNotificator.getInstance().showInfo("Paper Trading Admin - " + title, message);
	}
}
