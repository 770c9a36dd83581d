package CVS.r.api;

import CVS.order.event.OrderEvent;
import CVS.order.event.StatusHolder;
import CVS.r.order.AccountDescriptor;

import java.util.Objects;

/**
 * The one listener a SessionWrapper adds to its backend: it passes every backend event on to the
 * wrapper's own listeners.
 */
class SessionEventForwarder implements SessionEventListener {

	final SessionWrapper owner;

	SessionEventForwarder(SessionWrapper owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onError(AccountDescriptor error) {
		owner.notifyError(error);
	}

	@Override
	public void onEvent(OrderEvent event) {
		owner.notifyEvent(event);
	}

	@Override
	public void onStatus(StatusHolder status) {
		owner.notifyStatus(status);
	}
}
