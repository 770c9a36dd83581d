package CVS.orderentry;

import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Reloads the groups of the account groups window from the group model when the accounts of the
 * current trading mode change.
 */
class AccountGroupsRefresher extends NoOpParkCareListener {

	final AccountGroupsPanel owner;

	AccountGroupsRefresher(AccountGroupsPanel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void fireAccountListChanged(TradingMode mode) {
		if (mode != OrderEntryController.getInstance().getTradingMode()) {
			return;
		}
		// The list is a Swing component, so it is rebuilt on the event thread.
		SwingUtils.invokeLater(new GroupsReloadTask(owner));
	}
}
