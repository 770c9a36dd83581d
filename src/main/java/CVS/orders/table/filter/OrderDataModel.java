/*
 * Keeps a list of order entries built from strategy activity; each entry holds the bid side and
 * the ask side for one strategy descriptor. On construction, and again whenever the strategy set
 * changes, the model subscribes to every strategy, and rebuild replays all recorded activities in
 * timestamp order without notifying. After that, live activities arrive through onActivity and are
 * applied one at a time, with the listener told of each added or updated entry. Both paths run
 * under the keyed guard and share lastActivitySeq, so an activity whose id is not above the
 * highest applied one is dropped. A strategy-started activity only marks its descriptor, so that
 * descriptor's next placed or replaced order opens a fresh entry.
 */
package CVS.orders.table.filter;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.order.OrderStatus;
import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.PriceType;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyListener;
import CVS.marketmaking.schedule.StrategyListener2;
import CVS.marketmaking.schedule.StrategyService;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.trading.status.activity.Activity;
import CVS.trading.status.activity.CanceledActivity;
import CVS.trading.status.activity.ChangedActivity;
import CVS.trading.status.activity.FilledActivity;
import CVS.trading.status.activity.PlacedActivity;
import CVS.trading.status.activity.ReplacedActivity;
import CVS.trading.status.activity.StrategyCompletedActivity;
import CVS.trading.status.activity.StrategyFailedActivity;
import CVS.trading.status.activity.StrategyStartedActivity;
import CVS.trading.status.activity.StrategyStoppedActivity;
import CVS.trading.status.activity.StrategySuspendedActivity;
import CVS.util.ErrorReporter;
import CVS.util.KeyedSemaphore;
import CVS.util.Sorter;

import java.util.Hashtable;

class OrderDataModel extends LifecycleObject
	implements StrategyListener, StrategyListener2 {
	/**
	 * Set to null on release; callers copy it to a local and check for null before each
	 * notification.
	 */
	private OrderModelListener listener;
	/**
	 * Subscribed strategies; every iteration or replacement locks on this list, because
	 * onStrategiesChanged swaps its contents.
	 */
	private ObjectList strategies;
	/**
	 * Entries in creation order; each lookup scans from the end, so the newest entry for a
	 * descriptor is found first.
	 */
	private ObjectList orders;
	// data
	private Hashtable ordersByKey;
	/**
	 * Descriptors whose start was seen but which have not placed or replaced an order since.
	 */
	private ObjectList startedStrategies;
	// thread safety
	private KeyedSemaphore guard;
	/**
	 * Highest activity id applied so far; -1 lets an activity with id 0 pass the first check.
	 */
	private int lastActivitySeq;

	/**
	 * Subscribes to the service for changes to the strategy set and to each current strategy for
	 * its activity, then fills the entries from recorded history.
	 */
	public OrderDataModel(OrderModelListener listener) {
		this.listener = listener;
		strategies = new ObjectList();
		orders = new ObjectList();
		startedStrategies = new ObjectList(1);
		guard = new KeyedSemaphore();
		ordersByKey = new Hashtable();
		lastActivitySeq = -1;
		StrategyService.getInstance().addListener(this);
		synchronized(strategies) {
			strategies.addAll(StrategyService.getInstance().getStrategies());
			for(int i = 0; i < strategies.size(); i ++ ) {
				Strategy s = (Strategy)strategies.get(i);
				s.addListener(this);
			}
		}
		// Runs after subscribing, so activity that arrives later comes through onActivity, while
		// ids already replayed here are skipped by lastActivitySeq.
		rebuild();
	}

	/**
	 * Unsubscribes from the service and from every strategy before freeing the lists; the null
	 * listener silences callbacks still in progress.
	 */
	@Override
	public void release() {
		StrategyService.getInstance().removeListener(this);
		synchronized(strategies) {
			for(int i = 0; i < strategies.size(); i ++ ) {
				Strategy s = (Strategy)strategies.get(i);
				s.removeListener(this);
			}
			strategies.release();
		}
		orders.release();
		ordersByKey.clear();
		startedStrategies.release();
		listener = null;
	}

	// StrategyListener event
	@Override
	public void onStrategiesChanged() {
		// Detaches from every old strategy before clearing the list, so none of them keeps calling
		// back, then attaches to the fresh set and replays everything.
		try {
			synchronized(strategies) {
				for(int i = 0; i < strategies.size(); i ++ ) {
					Strategy s = (Strategy)strategies.get(i);
					s.removeListener(this);
				}
				strategies.clear();
				strategies.addAll(StrategyService.getInstance()
					.getStrategies());
				for(int i = 0; i < strategies.size(); i ++ ) {
					Strategy s = (Strategy)strategies.get(i);
					s.addListener(this);
				}
			}
			rebuild();
			// Copied to a local so that a concurrent release cannot null the field between the
			// check and the call.
			OrderModelListener l = listener;
			if(l != null)
				l.onModelChanged();
		}
		catch(Throwable t) {

			// Any failure is reported and swallowed, so the strategy service's notification is not
			// interrupted.
			ErrorReporter.report(t, getClass(), "MM - table model - update");

		}
	}

	// StrategyListener2 event
	@Override
	public void onStatusChanged(Strategy source, EngineState oldStatus,
		EngineState newStatus) {
	}

	// StrategyListener2 event
	@Override
	public void onPriceChanged(Strategy strategy, PriceType priceType) {
	}

	// StrategyListener2 event
	@Override
	public void onValueChanged(Strategy strategy, SizeType sizeType) {
	}

	// StrategyListener2 event
	@Override
	public void onActivity(Strategy strategy, Activity activity) {
		// Null activity is ignored before the guard is taken.
		if(activity == null)
			return;
		guard.acquire(this);
		try {
			// Only ids above the highest applied one are handled; for example, with
			// lastActivitySeq at 7, ids 5 and 7 are skipped and id 8 is applied and becomes the
			// new mark.
			if(lastActivitySeq < activity.getId()) {
				lastActivitySeq = activity.getId();
				// new order
				if(activity instanceof PlacedActivity) {
					PlacedActivity pa = (PlacedActivity)activity;
					onNewOrderEvent(pa, true);
				}
				// order replaced
				else if(activity instanceof ReplacedActivity) {
					ReplacedActivity ca = (ReplacedActivity)activity;
					onOrderChangeEvent( ca, true);
				}
				else
				// order cancelation
				if(activity instanceof CanceledActivity) {
					CanceledActivity ca = (CanceledActivity)activity;
					onOrderCancelEvent( ca, true);
				}
				// order modification
				else if(activity instanceof ChangedActivity) {
					ChangedActivity ca = (ChangedActivity)activity;
					onOrderModifiedEvent( ca, true);
				}
				// fills are ignored
				else if(activity instanceof FilledActivity) {
				}
				// strategy started
				else if(activity instanceof StrategyStartedActivity) {
					StrategyStartedActivity sa = (StrategyStartedActivity)
						activity;
					// Only marks the descriptor; the entry itself is made when that strategy's
					// next order arrives.
					onStrategyStarted(sa.getStrategy(), true);
				}
				// strategy completed
				else if(activity instanceof StrategyCompletedActivity) {
					StrategyCompletedActivity sca = (
						StrategyCompletedActivity)activity;
					// Completed, failed and stopped all set the state on the newest entry of the
					// descriptor.
					onStrategyStatusChanged(sca.getStrategy(),
						CVS.orders.table.filter.OrderStatus.COMPLETED, true);
				}
				else
				// strategy failure
				if(activity instanceof StrategyFailedActivity) {
					StrategyFailedActivity sfa = (StrategyFailedActivity)
						activity;
					onStrategyStatusChanged( sfa.getStrategy(),
						CVS.orders.table.filter.OrderStatus.FAILED, true);
				}
				else
				// strategy stopped
				if(activity instanceof StrategyStoppedActivity) {
					StrategyStoppedActivity ssa = (StrategyStoppedActivity)
						activity;
					onStrategyStatusChanged(ssa.getStrategy(),
						CVS.orders.table.filter.OrderStatus.STOPPED, true);
				}
				// strategy suspend
				else if(activity instanceof StrategySuspendedActivity) {
					StrategySuspendedActivity ssa = (StrategySuspendedActivity)
						activity;
					onStrategySuspended(ssa.getStrategy(), true);
				}
			}
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(), "MM - data - new activity");

		}
		// Released after the catch, so a failure while applying the activity does not leave the
		// guard held.
		guard.releaseKey(this);
	}

	// adds or updates the entry for a placed or replacement order
	private void applyNewOrder(StrategyParams engine, PriceSide side,
		CVSOrder order, boolean notify) {
		// Decides between three outcomes: refresh an entry already holding this order id on this
		// side, fill the empty side of the descriptor's newest entry, or create a new entry.
		try {
			if(order == null)
				return;
			String orderId = order.getThisOrderId();
			OrderStatus status = order.getState();
			double price = order.getPrice();
			int volume = order.getRemainingQty();
			Strategy strategy = findStrategy(engine);
			// The filled amount comes from the strategy by order id and side; it is 0 when the
			// descriptor belongs to no subscribed strategy.
			int filled = (strategy == null ? 0 : strategy.getEngineValue( orderId,
				side));
			// latest entry of the strategy
			OrderEntry single = null;
			boolean started = false;
			// a freshly started strategy always gets a new entry
			synchronized(startedStrategies) {
				// Consumes the start mark, so only the first order after a start forces a new
				// entry.
				if(startedStrategies.indexOf(engine) >= 0) {
					started = true;
					startedStrategies.removeIdentity(engine);
				}
			}

			if(!started) {

				// Finds the descriptor's newest entry, the only one that can take an order on an
				// empty side.
				for(int row = orders.size() - 1; row >= 0; row -- ) {
					OrderEntry entry = (OrderEntry)orders.get(row);
					if(entry.getOrder() == engine) {
						single = entry;
						break;
					}
				}

			}

			// match by order ID
			OrderEntry matchById = null;
			// A freshly started strategy skips id matching, because it must never reuse an older
			// entry.
			if(!started) {
				// try the latest entry first
				if(single != null && single.getLabel(side) != null && single
					.getLabel(side).equals(orderId))
					matchById = single;
				else
				// else search all entries of the strategy
				for(int row = orders.size() - 1; row >= 0; row -- ) {
					OrderEntry entry = (OrderEntry)orders.get(row);
					if(entry.getOrder() == engine)
						if(entry.getLabel(side) != null && entry.getLabel(side)
							.equals(orderId)) {
							matchById = entry;
							break;
						}
				}

			}
			// if there are any already existing orders found by ID
			// update them
			if(matchById != null) {
				// A known order id refreshes only fill and status; price and volume stay as first
				// recorded.
				matchById.setFilled(side, filled);
				matchById.setValue(side, status);
				OrderModelListener l = listener;
				if(notify && l != null)
					l.onOrderUpdated(matchById);
				return;
			}
			// reuse the latest entry of the strategy
			OrderEntry replaced = single;
			// unless it already holds an order on this side
			if(replaced != null)
				if(replaced.getValue(side) != null)
					replaced = null;

			// For example, a bid is placed and then an ask: the ask fills the empty side of the
			// same entry. A later bid with a new id finds the bid side taken and opens a new
			// entry.
			if(replaced != null) {

				replaced.update(side, orderId, price, volume, filled, status);
				OrderModelListener l = listener;
				if(notify && l != null)
					l.onOrderUpdated(replaced);

			}

			if(replaced == null) {

				OrderEntry entry = new OrderEntry(engine);
				entry.update(side, orderId, price, volume, filled, status);
				// Only an entry created right after a start gets the STARTED state.
				if(started)
					entry.setState(CVS.orders.table.filter.OrderStatus.STARTED);
				// Keyed by symbol and overwritten by each new entry, so the lookup holds the most
				// recently created entry for that symbol.
				ordersByKey.put(engine.getSymbol(), entry);
				orders.add(entry);
				OrderModelListener l = listener;
				if(notify && l != null)
					l.onOrderAdded(entry);
			}

		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(), "MM - orders - event new order");

		}
	}

	// new order placed
	private void onNewOrderEvent(PlacedActivity activity, boolean notify) {
		// A placed order and a replacement order go through the same add-or-update path.
		StrategyParams engine = activity.getStrategy();
		CVSOrder order = activity.getOrder();
		applyNewOrder( engine, activity.getSide(), order, notify);
	}

	// order replaced
	private void onOrderChangeEvent(ReplacedActivity activity, boolean notify) {
		StrategyParams engine = activity.getStrategy();
		CVSOrder order = activity.getReplacement();
		applyNewOrder( engine, activity.getSide(), order, notify);
	}

	// order canceled
	private void onOrderCancelEvent(CanceledActivity activity, boolean notify) {
		// A cancel only changes the status on the matched side; an order id that no entry holds is
		// ignored.
		try {
			CVSOrder order = activity.getOrder();
			if(order == null)
				return;
			PriceSide side = activity.getSide();
			String orderId = order.getThisOrderId();
			OrderStatus status = order.getState();
			// match by order ID
			OrderEntry replaced = null;
			// Searches newest first for this descriptor's entry whose label on this side equals
			// the order id.
			for(int row = orders.size() - 1; row >= 0; row -- ) {
				OrderEntry entry = (OrderEntry)orders.get(row);
				if(entry.getOrder() == activity.getStrategy())
					if(entry.getLabel(side) != null && entry.getLabel(side)
						.equals(orderId)) {
						replaced = entry;
						break;
					}
			}

			if(replaced != null) {
				replaced.setValue(side, status);
				OrderModelListener l = listener;
				if(notify && l != null)
					l.onOrderUpdated(replaced);
			}
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(),
				"MM - orders - event order canceled");

		}
	}

	// order was changed in some way
	private void onOrderModifiedEvent(ChangedActivity activity, boolean notify) {
		// Refreshes fill and status on the entry holding this order id; it never creates an entry.
		try {
			CVSOrder order = activity.getOrder();
			if(order == null)
				return;
			PriceSide side = activity.getSide();
			String orderId = order.getThisOrderId();
			OrderStatus status = order.getState();
			Strategy strategy = findStrategy(activity.getStrategy());
			int filled = (strategy == null ? 0 : strategy.getEngineValue( orderId,
				side));
			// match by order ID
			OrderEntry replaced = null;
			for(int row = orders.size() - 1; row >= 0; row -- ) {
				OrderEntry entry = (OrderEntry)orders.get(row);
				if(entry.getOrder() == activity.getStrategy())
					if(entry.getLabel(side) != null && entry.getLabel(side)
						.equals(orderId)) {
						replaced = entry;
						break;
					}
			}

			if(replaced != null) {
				// update & notify
				replaced.setFilled(side, filled);
				replaced.setValue(side, status);
				OrderModelListener l = listener;
				if(notify && l != null)
					l.onOrderUpdated(replaced);
			}
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(),
				"MM - orders - event order canceled");

		}
	}

	private void onStrategyStarted(StrategyParams engine, boolean notify) {
		try {
			synchronized(startedStrategies) {
				// A repeated start does not add the descriptor twice.
				if(startedStrategies.indexOf(engine) < 0)
					startedStrategies.add(engine);
			}
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(),
				"MM - orders - event strategy started");

		}
	}

	/**
	 * Sets the state on the descriptor's newest entry; if the descriptor has no entry yet, nothing
	 * changes.
	 */
	private void onStrategyStatusChanged(StrategyParams engine,
		CVS.orders.table.filter.OrderStatus status, boolean notify) {
		try {
			OrderEntry replaced = null;
			for(int row = orders.size() - 1; row >= 0; row -- ) {
				OrderEntry entry = (OrderEntry)orders.get(row);
				if(entry.getOrder() == engine) {
					replaced = entry;
					break;
				}

			}

			if(replaced == null)
				return;
			replaced.setState(status);
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(),
				"MM - orders - event strategy terminated");

		}
	}

	private void onStrategySuspended(StrategyParams engine, boolean notify) {
		try {
			OrderEntry replaced = null;
			for(int row = orders.size() - 1; row >= 0; row -- ) {
				OrderEntry entry = (OrderEntry)orders.get(row);
				if(entry.getOrder() == engine) {
					replaced = entry;
					break;
				}

			}

			if(replaced == null)
				return;
			replaced.setState(CVS.orders.table.filter.OrderStatus.SUSPENDED);
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(),
				"MM - orders - event strategy suspended");

		}
	}

	public int getOrderCount() {
		return(orders == null ? 0 : orders.size());
	}

	/**
	 * The row is an index in creation order, not a table row.
	 */
	public OrderEntry getOrder(int row) {
		OrderEntry r = null;
		if(orders != null)
			r = (OrderEntry)orders.get(row);
		return r;
	}

	public Iterable getOrders() {
		return orders;
	}

	/**
	 * Returns the newest entry created for the descriptor's symbol, or null if there is none.
	 */
	public OrderEntry getOrderFor(StrategyParams engine) {
		return (OrderEntry)ordersByKey.get(engine.getSymbol());
	}

	/**
	 * Matches by identity on the descriptor; returns null when no subscribed strategy owns it.
	 */
	private Strategy findStrategy(StrategyParams engine) {
		synchronized(strategies) {

			for(int i = 0; i < strategies.size(); i ++ ) {
				Strategy s = (Strategy)strategies.get(i);
				if(s.getDescriptor() == engine)
					return s;
			}

		}
		return null;
	}

	/**
	 * Gathers every subscribed strategy's recorded activity, sorts it by timestamp, clears all
	 * derived state and replays it without per-entry notifications, then sends a single
	 * model-changed call.
	 */
	private void rebuild() {
		guard.acquire(this);
		try {
			ObjectList all = new ObjectList();
			synchronized(strategies) {
				for(int i = 0; i < strategies.size(); i ++ ) {
					Strategy strategy = (Strategy)strategies.get(i);
					all.addAll(strategy.getOrders());
				}

			}

			// Replaying in time order makes the start marks and the side reuse come out as they
			// would have live.
			Sorter.sort(all, new ActivityComparator(this));
			// show the orders read by strategies
			synchronized(orders) {
				// cleanup old data
				orders.clear();
				startedStrategies.clear();
				ordersByKey.clear();
				// Reset and then raised to the largest replayed id; for example, replayed ids 3, 9
				// and 6 leave it at 9, so a live id 9 is skipped afterwards.
				lastActivitySeq = -1;
				// process with existing data
				for(int i = 0; i < all.size(); i ++ ) {
					Activity a = (Activity)all.get(i);
					lastActivitySeq = Math.max(lastActivitySeq, a.getId());
					// new order
					if(a instanceof PlacedActivity) {
						PlacedActivity pa = (PlacedActivity)a;
						onNewOrderEvent( pa, false);
					}
					else
					// order replaced
					if(a instanceof ReplacedActivity) {
						ReplacedActivity ra = (ReplacedActivity)a;
						onOrderChangeEvent( ra, false);
					}
					else
					// order cancel event
					if(a instanceof CanceledActivity) {
						CanceledActivity cca = (CanceledActivity)a;
						onOrderCancelEvent( cca, false);
					}
					else
					// order modification event
					if(a instanceof ChangedActivity) {
						ChangedActivity ca = (ChangedActivity)a;
						onOrderModifiedEvent( ca, false);
					}
					else
					// fills are ignored
					if(a instanceof FilledActivity) {
					}
					else
					// strategy started
					if(a instanceof StrategyStartedActivity) {
						StrategyStartedActivity ssa = (StrategyStartedActivity)a;
						onStrategyStarted(ssa.getStrategy(), false);
					}
					else
					// strategy completed
					if(a instanceof StrategyCompletedActivity) {
						StrategyCompletedActivity sca = (StrategyCompletedActivity)
							a;
						onStrategyStatusChanged( sca.getStrategy(),
							CVS.orders.table.filter.OrderStatus.COMPLETED, false);
					}
					else
					// strategy failure
					if(a instanceof StrategyFailedActivity) {
						StrategyFailedActivity sfa = (StrategyFailedActivity)a;
						onStrategyStatusChanged( sfa.getStrategy(),
							CVS.orders.table.filter.OrderStatus.FAILED, false);
					}
					else
					// strategy stopped
					if(a instanceof StrategyStoppedActivity) {
						StrategyStoppedActivity ssa = (StrategyStoppedActivity)a;
						onStrategyStatusChanged(ssa.getStrategy(), CVS.orders.table.filter.OrderStatus.STOPPED,
							false);
					}
					else
					// strategy suspend
					if(a instanceof StrategySuspendedActivity) {
						StrategySuspendedActivity ssa = (StrategySuspendedActivity)a;
						onStrategySuspended(ssa.getStrategy(), false);
					}
				}
			}
			all.release();
			OrderModelListener l = listener;
			if(l != null)
				l.onModelChanged();
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(), "MM - orders - rebuild data");

		}
		// Released after the catch, so a failed rebuild still frees the guard.
		guard.releaseKey(this);
	}
}
