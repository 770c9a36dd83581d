/*
 * Each fire call and each listener change is wrapped in a task and queued on the
 * NotificationDispatcher singleton. When the dispatcher runs that task, the matching notify method
 * or Now method does the work, and the notify methods loop over the listeners with the strategy as
 * source. Changes made through addListener, removeListener and release go through the same queue.
 * release queues a DisposeHubTask that releases the list and nulls the strategy, after which every
 * notify method returns early.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.trading.status.activity.Activity;
import CVS.util.ErrorReporter;

/**
 * Dispatches events of the host strategy to its listeners through the
 * notification dispatcher.
 */
class StrategyListenerHub extends LifecycleObject {
	/**
	 * Passed as the source to every listener; null also serves as the disposed marker checked by
	 * the notify methods.
	 */
	private Strategy strategy;
	private ObjectList listeners;

	public StrategyListenerHub(Strategy strategy) {
		this.strategy = strategy;
		listeners = new ObjectList(5);
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		// The listener list is not touched here; it is released only when the dispatcher runs the
		// queued DisposeHubTask.
		NotificationDispatcher.getInstance().addNotification(new DisposeHubTask(this));

		super.release();
	}

	/**
	 * Runs from DisposeHubTask; afterwards strategy is null, so every notify method returns
	 * without calling any listener.
	 */
	final void dispose() {
		listeners.release();
		strategy = null;
	}

	/**
	 * Returns at once; the listener is not registered until the dispatcher executes the
	 * AddListenerTask, so events fired before then may not reach it.
	 */
	public void addListener(StrategyListener2 listener) {
		NotificationDispatcher.getInstance().addNotification(
				new AddListenerTask(this, listener));
	}

	public void removeListener(StrategyListener2 listener) {
		NotificationDispatcher.getInstance().addNotification(
				new RemoveListenerTask(this, listener));
	}

	/**
	 * Called by AddListenerTask, which does not check for null, so a null entry can be stored; the
	 * notify loops skip it.
	 */
	final void addListenerNow(StrategyListener2 listener) {
		listeners.add(listener);
	}

	final void removeListenerNow(StrategyListener2 listener) {
		listeners.removeIdentity(listener);
	}

	/**
	 * Each fire method only captures its arguments in a task; listeners see the event later, when
	 * the dispatcher runs that task.
	 */
	public void fireStatusChanged(EngineState oldStatus, EngineState newStatus) {
		NotificationDispatcher.getInstance().addNotification(
				new StatusChangeAction(this, oldStatus, newStatus));
	}

	public void fireActivity(Activity activity) {
		NotificationDispatcher.getInstance().addNotification(
				new ActivationListener(this, activity));
	}

	public void firePriceChanged(PriceType field) {
		NotificationDispatcher.getInstance().addNotification(
				new ControlAction(this, field));
	}

	public void fireValueChanged(SizeType size) {
		NotificationDispatcher.getInstance().addNotification(
				new ValueChangeAction(this, size));
	}

	final void notifyStatusChanged(EngineState oldStatus, EngineState newStatus) {
		try {
			// Read once into a local so every listener in this pass gets the same source.
			final Strategy source = strategy;

			if (source == null) {
				// hub already disposed
				return;
			}

			for (int i = 0; i < listeners.size(); i++) {
				final StrategyListener2 listener = (StrategyListener2) listeners
						.get(i);

				if (listener != null) {
					listener.onStatusChanged(source, oldStatus, newStatus);
				}
			}
		} catch (Throwable error) {
			// A throw from any listener ends this pass, skipping the later listeners, and is
			// reported here rather than passed up to the dispatcher.
			ErrorReporter.report(error, getClass(),
					"MM - strategy listeners - status changed");
		}
	}

	final void notifyPriceChanged(PriceType field) {
		try {
			final Strategy source = strategy;

			if (source == null) {
				// hub already disposed
				return;
			}

			for (int i = 0; i < listeners.size(); i++) {
				final StrategyListener2 listener = (StrategyListener2) listeners
						.get(i);

				if (listener != null) {
					listener.onPriceChanged(source, field);
				}
			}
		} catch (Throwable error) {
			// Same rule as the status loop: one failing listener stops delivery of this price
			// change to the rest.
			ErrorReporter.report(error, getClass(),
					"MM - strategy listeners - price changed");
		}
	}

	final void notifyValueChanged(SizeType size) {
		try {
			final Strategy source = strategy;

			if (source == null) {
				// hub already disposed
				return;
			}

			for (int i = 0; i < listeners.size(); i++) {
				final StrategyListener2 listener = (StrategyListener2) listeners
						.get(i);

				if (listener != null) {
					listener.onValueChanged(source, size);
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(),
					"MM - strategy listeners - value changed");
		}
	}

	final void notifyActivity(Activity activity) {
		try {
			final Strategy source = strategy;

			if (source == null) {
				// hub already disposed
				return;
			}

			for (int i = 0; i < listeners.size(); i++) {
				final StrategyListener2 listener = (StrategyListener2) listeners
						.get(i);

				if (listener != null) {
					listener.onActivity(source, activity);
				}
			}
		} catch (Throwable error) {
			// Activities get the same handling, so a failing listener can keep later listeners
			// from seeing this activity.
			ErrorReporter.report(error, getClass(),
					"MM - strategy listeners - new activity");
		}
	}

}
