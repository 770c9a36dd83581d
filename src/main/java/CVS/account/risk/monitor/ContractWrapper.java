package CVS.account.risk.monitor;

import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Order-entry listener of the account load tracker: an account whose status arrives counts as
 * loaded.
 */
class ContractWrapper extends NoOpParkCareListener {

	final AccountLoadTracker tracker;

	ContractWrapper(AccountLoadTracker tracker) {
		super();
		this.tracker = Objects.requireNonNull(tracker);
	}

	@Override
	public void fireAccountStatusUpdated(AccountDescription acc, boolean paper) {
		tracker.markAccountLoaded(acc);
	}
}
