package CVS.orderentry2;

import CVS.order.ConnectionState;
import CVS.r.order.AccountDescriptor;
import CVS.events.NoOpParkCareListener;
import CVS.util.SwingUtils;

import java.util.Objects;

// Forwards connection status changes of the accounts to the subscription manager
// through the swing UI thread.

class ConnectionStatusListener extends NoOpParkCareListener {
	/**
	 * Manager that gets every status change; it is never null.
	 */
	final TickSubscriptionManager owner;

	ConnectionStatusListener(TickSubscriptionManager owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void fireConnectionStatusUpdated(AccountDescriptor info) {
		// The state is read on the calling thread, and only the reaction is posted to the Swing
		// thread.
		ConnectionState state = info.getKind();
		// Switch to swing thread
		SwingUtils.invokeLater(new TickStatusTask(this, true, state));
	}
}
