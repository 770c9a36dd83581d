/*
 * Defers the hub's dispose call, so the listener list is released only when this task is executed,
 * not when it is queued.
 */
package CVS.marketmaking.schedule;

import java.util.Objects;

/**
 * Notification that disposes its hub.
 */
class DisposeHubTask implements Notification {
	final StrategyListenerHub hub;

	public DisposeHubTask(StrategyListenerHub hub) {
		Objects.requireNonNull(hub);
		this.hub = hub;
	}

	@Override
	public void execute() {
		hub.dispose();
	}
}
