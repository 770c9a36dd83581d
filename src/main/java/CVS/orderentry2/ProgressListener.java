/*
 * Forwards progress callbacks for the owning account to its dispatcher as PROGRESS_FOR_REQUEST
 * events, dropping every callback once the account is released. update passes the progress value
 * and message through unchanged.
 */
package CVS.orderentry2;

import CVS.events.EventType;

import java.util.Objects;

class ProgressListener implements CVS.order.event.ProgressListener {

	final Account owner;

	ProgressListener(Account owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void start() {
		if (owner.isReleased2())
			return;
		owner.dispatcher.fireActionEnded(EventType.PROGRESS_FOR_REQUEST, null);
	}

	@Override
	public void update(double progress, String message) {
		if (owner.isReleased2())
			return;
		owner.dispatcher.fireActionProgress(EventType.PROGRESS_FOR_REQUEST, null, progress, message);
	}

	@Override
	public void advance() {
		if (owner.isReleased2())
			return;
		owner.dispatcher.fireActionStarted(EventType.PROGRESS_FOR_REQUEST, null);
	}
}
