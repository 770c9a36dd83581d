/*
 * Wraps a listener addition as a Notification, so the hub's list changes only when the dispatcher
 * later executes it, not when the task is built.
 */
package CVS.marketmaking.schedule;

import java.util.Objects;

/**
 * Notification that adds a listener to the hub.
 */
class AddListenerTask implements Notification {
	final StrategyListenerHub hub;
	private StrategyListener2 listener;

	public AddListenerTask(StrategyListenerHub hub, StrategyListener2 listener) {
		Objects.requireNonNull(hub);
		this.hub = hub;
		this.listener = listener;
	}

	@Override
	public void execute() {
		hub.addListenerNow(listener);
	}
}
