/*
 * Pairs with AddListenerTask: both queue a change to the hub's listener list on the notification
 * dispatcher instead of editing it directly, and execute applies this one through
 * removeListenerNow.
 */
package CVS.marketmaking.schedule;

import java.util.Objects;

/**
 * Notification that removes a listener from the hub.
 */
class RemoveListenerTask implements Notification {
	final StrategyListenerHub hub;
	private StrategyListener2 listener;

	public RemoveListenerTask(StrategyListenerHub hub, StrategyListener2 listener) {
		Objects.requireNonNull(hub);
		this.hub = hub;
		this.listener = listener;
	}

	@Override
	public void execute() {
		hub.removeListenerNow(listener);
	}
}
