package CVS.orderentry2;

import CVS.dom.connection.TradingSession;
import CVS.events.NoOpParkCareListener;
import CVS.order.event.OrderEvent;
import CVS.order.event.StatusHolder;
import CVS.r.api.SessionEventListener;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;

import java.util.Objects;

/**
 * Passes the requests that the account's sessions send and have answered on to the account's
 * activity listeners. It listens to each session as its connection is updated.
 */
class SessionActivityListener extends NoOpParkCareListener implements SessionEventListener {

	final Account owner;

	SessionActivityListener(Account owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * Listens to the session once, however often its connection is updated.
	 */
	void attach(TradingSession session) {
		if (session == null) {
			return;
		}
		session.removeListener(this);
		session.addListener(this);
	}

	@Override
	public void fireConnectionUpdated(AccountSettings oldConn, AccountSettings newConn) {
		attach(owner.getSession(newConn));
	}

	@Override
	public void onStatus(StatusHolder status) {
		owner.fireActivity(status);
	}

	/**
	 * Only the request traffic is passed on here; orders and errors are not this listener's.
	 */
	@Override
	public void onEvent(OrderEvent event) {
	}

	@Override
	public void onError(AccountDescriptor error) {
	}
}
