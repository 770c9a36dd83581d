/*
 * Fans each order and position event out to every registered listener. The list's monitor is held
 * for the whole loop, so a slow or blocking listener delays delivery to the rest. addListener and
 * removeListener change the list directly, and release() frees the list.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.algo.ChartUpdateTask;
import CVS.algo.QuoteSnapshot;

class CompositeListener extends LifecycleObject implements TradingListener {

	private ObjectList listeners = new ObjectList(1);

	// ---------------------construction-----------------

	public CompositeListener() {
	}

	// ---------------------basic----------------------------------

	@Override
	public void release() {
		if (isReleased2())
			return;
		listeners.release();
		super.release();
	}

	@Override
	public void onOrderAdded(QuoteSnapshot order) {
		synchronized (listeners) {
			// If a listener throws, the listeners after it miss the event and the exception
			// reaches the caller.
			for (TradingListener p : (Iterable<TradingListener>) listeners)
				p.onOrderAdded(order);
		}
	}

	@Override
	public void onOrderRemoved(QuoteSnapshot order) {
		synchronized (listeners) {
			for (TradingListener p : (Iterable<TradingListener>) listeners)
				p.onOrderRemoved(order);
		}
	}

	@Override
	public void onOrderChanged(QuoteSnapshot order) {
		synchronized (listeners) {
			for (TradingListener p : (Iterable<TradingListener>) listeners)
				p.onOrderChanged(order);
		}
	}

	@Override
	public void onPositionAdded(ChartUpdateTask pos) {
		synchronized (listeners) {
			for (TradingListener p : (Iterable<TradingListener>) listeners)
				p.onPositionAdded(pos);
		}
	}

	@Override
	public void onPositionChanged(ChartUpdateTask pos) {
		synchronized (listeners) {
			for (TradingListener p : (Iterable<TradingListener>) listeners)
				p.onPositionChanged(pos);
		}
	}

	@Override
	public void onPositionRemoved(ChartUpdateTask pos) {
		synchronized (listeners) {
			for (TradingListener p : (Iterable<TradingListener>) listeners)
				p.onPositionRemoved(pos);
		}
	}

	@Override
	public void addListener(TradingListener p) {
		listeners.add(p);
	}

	@Override
	public void removeListener(TradingListener p) {
		listeners.removeIdentity(p);
	}
}
