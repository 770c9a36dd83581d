/*
 * Keeps an ordered list of Activity records for one strategy and forwards each recorded activity
 * to the listener hub. Each record method wraps its arguments, together with the current params,
 * in a specific Activity type; twelve of them go through addActivity, which appends and then
 * fires. recordQuote instead tries to fold the order into one of the last fifty activities on the
 * same side and appends only if none accepts it, though it fires the new activity either way.
 * After release the hub reference is cleared, so later records skip firing.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.trading.status.activity.Activity;
import CVS.trading.status.activity.CanceledActivity;
import CVS.trading.status.activity.ChangedActivity;
import CVS.trading.status.activity.FilledActivity;
import CVS.trading.status.activity.PlacedActivity;
import CVS.trading.status.activity.QuantityFilledActivity;
import CVS.trading.status.activity.ReplacedActivity;
import CVS.trading.status.activity.StrategyCompletedActivity;
import CVS.trading.status.activity.StrategyFailedActivity;
import CVS.trading.status.activity.StrategyPausedActivity;
import CVS.trading.status.activity.StrategyResumedActivity;
import CVS.trading.status.activity.StrategyStartedActivity;
import CVS.trading.status.activity.StrategyStoppedActivity;
import CVS.trading.status.activity.StrategySuspendedActivity;

/**
 * Tracks all activity involved in a strategy. This includes order actions and
 * strategy lifecycle events.
 */
public class StrategyActivityLog extends LifecycleObject {

	// constants................................................................

	// number of activities checked to attempted update before a new activity
	// is added
	private static final int QUOTE_CHANGE_UPDATE_LIMIT = 50;

	// fields...................................................................

	private StrategyParams params;
	/**
	 * May be null; every fire call below is guarded, so the log also works without listeners and
	 * after release.
	 */
	private StrategyListenerHub listeners;

	/**
	 * Only this class appends to it; getActivities hands out a view rather than the list itself.
	 */
	private ObjectList activities;

	// init.....................................................................

	protected StrategyActivityLog(StrategyParams params, StrategyListenerHub listeners) {
		this.listeners = listeners;
		this.params = params;
		activities = new ObjectList();
	}

	// LifecycleObject overrides................................................

	@Override
	protected void release() {
		if (isReleased2()) {
			return;
		}

		// Releases the list before clearing references; the guard above keeps this from running
		// twice.
		activities.release();

		listeners = null;
		params = null;

		super.release();
	}

	// public api...............................................................

	public void setParams(StrategyParams params) {
		// Only activities recorded after this call carry the new params; earlier ones keep the
		// params they were built with.
		this.params = params;
	}

	public ObjectListView getActivities() {
		return activities.getView();
	}

	// strategy activity events.................................................

	private void addActivity(Activity activity) {
		// Appends before firing, so a listener reacting to the event finds the activity already in
		// the list.
		activities.add(activity);

		if (listeners != null) {
			listeners.fireActivity(activity);
		}
	}

	// lifecycle actions

	void recordStart() {
		addActivity(new StrategyStartedActivity(params));
	}

	void recordStop() {
		addActivity(new StrategyStoppedActivity(params));
	}

	void recordOrder(ActionResult order) {
		addActivity(new StrategySuspendedActivity(params, order));
	}

	void recordPause() {
		addActivity(new StrategyPausedActivity(params));
	}

	void recordResume() {
		addActivity(new StrategyResumedActivity(params));
	}

	void recordCancel(ActionResult order) {
		addActivity(new StrategyCompletedActivity(params, order));
	}

	void recordFill(ActionResult order) {
		addActivity(new StrategyFailedActivity(params, order));
	}

	// order actions

	void recordOrderEvent(PriceSide side, CVSOrder order, ActionResult ticket) {
		addActivity(new PlacedActivity(params, side, order, ticket));
	}

	void recordReplaceEvent(PriceSide side, CVSOrder original, CVSOrder order,
			ActionResult ticket) {
		addActivity(new ReplacedActivity(params, side, original, order, ticket));
	}

	void recordCancelEvent(PriceSide side, CVSOrder order, ActionResult ticket) {
		addActivity(new CanceledActivity(params, side, order, ticket));
	}

	void recordQuote(PriceSide side, CVSOrder order) {
		// Built up front because it is fired even when it is not stored, that is, when an older
		// activity absorbs the order.
		ChangedActivity activity = new ChangedActivity(params, side, order);

		boolean modified = false;

		// update a recent activity on the same side instead of adding a new
		// activity if one accepts the order; only a limited number of recent
		// activities are checked
		for (int i = activities.size() - 1, j = 0; i >= 0
				&& j < QUOTE_CHANGE_UPDATE_LIMIT; i--, j++) {
			// i walks backwards from the newest entry while j counts checks; with 120 entries,
			// only indexes 119 down to 70 are examined. Entries of other types, or on the other
			// side, still count toward the fifty.
			final Activity previous = (Activity) activities.get(i);

			if (previous instanceof PlacedActivity) {
				final PlacedActivity placed = (PlacedActivity) previous;
				if (placed.getSide() == side) {
					// The first same-side entry whose update returns true ends the search; false
					// keeps scanning older entries.
					if ((modified = placed.updateOrder(order))) {
						break;
					}
				}
			} else if (previous instanceof ReplacedActivity) {
				final ReplacedActivity replaced = (ReplacedActivity) previous;
				if (replaced.getSide() == side) {
					if ((modified = replaced.updateReplacement(order))) {
						break;
					}
				}
			} else if (previous instanceof CanceledActivity) {
				final CanceledActivity canceled = (CanceledActivity) previous;
				if (canceled.getSide() == side) {
					if ((modified = canceled.updateOrder(order))) {
						break;
					}

				}
			} else if (previous instanceof ChangedActivity) {
				final ChangedActivity changed = (ChangedActivity) previous;
				if (changed.getSide() == side) {
					if ((modified = changed.updateOrder(order))) {
						break;
					}

				}
			}
		}

		// no recent activity on this side was updated, so the new activity is added
		if (modified == false) {
			activities.add(activity);
		}

		// Fires whether the activity was appended or merged, so listeners may receive an activity
		// that never appears in the list.
		if (listeners != null) {
			listeners.fireActivity(activity);
		}
	}

	/**
	 * Appends and then fires, like addActivity, so a fill is always stored as its own entry and is
	 * never merged the way quotes are.
	 */
	void recordRangeEvent(PriceSide side, CVSOrder order, FilledOrder fill) {
		final FilledActivity activity = new FilledActivity(params,
				side, order, fill);
		activities.add(activity);

		if (listeners != null) {
			listeners.fireActivity(activity);
		}
	}

	void recordSizeEvent(PriceSide side, int delta) {
		// delta is passed through unchecked, so zero or negative values are recorded as given.
		addActivity(new QuantityFilledActivity(params, side, delta));
	}
}
