package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.DataSetFields;
import CVS.quotes.DataSource2;
import CVS.quotes.DepthListener;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.TimeWindow;

/**
 * Proxy handed to callers in place of a session's feed. Its listeners survive source changes, so
 * callers keep one object while the serving session changes underneath.
 */
class BidAskSubscription extends LifecycleObject implements MarketDepthFeed {
	// The instrument identification
	private Contract key;
	// The actual feed (source)
	private MarketDepthFeed source;
	// Listeners registered on the feed
	private ObjectList listeners;
	// The reference count. Once it drops to zero, the feed is ready for shutdown
	private long refCount;
	// Policy reported through getSource()
	private DataSource2 policy;
	// Forwarder of events from the source feed
	private DepthUpdateListener sourceListener;

	public BidAskSubscription(Contract key, DataSource2 policy) {
		super();
		this.key = key;
		this.policy = policy;
		this.listeners = new ObjectList(2);
		this.sourceListener = new DepthUpdateListener(this);
		this.refCount = 0;
	}
	@Override
	public void release() {
		if (isReleased2()) return;
		// Detaching from the source stops forwarded events before the listener list is disposed.
		setSource(null);
		listeners.release();
		super.release();
	}
	public void incrementRef() {
		refCount++;
	}
	public void decrementRef() {
		refCount--;
	}
	public long getRefCount() {
		return refCount;
	}
	/**
	 * Order matters: the old forwarder is detached first so the replaced feed stops reaching
	 * listeners. Listeners get onStarted with the new fields before the forwarder is attached, so
	 * the snapshot arrives ahead of updates. Passing null only detaches and sends no notification.
	 */
	public void setSource(MarketDepthFeed source) {
		if (this.source != null) this.source.removeListener(sourceListener);
		this.source = source;
		if (source != null) notifyStarted(source.getFields());
		if (this.source != null) this.source.addListener(sourceListener);
	}
	@Override
	public void addListener(DepthListener listener) {
		listeners.add(listener);
	}
	@Override
	public void removeListener(DepthListener listener) {
		listeners.removeIdentity(listener);
	}
	final void notifyStarted(DataSetFields data) {
		for (DepthListener listener : (Iterable<DepthListener>)listeners) {
			listener.onStarted(this, data);
		}
	}
	final void notifyStopped(DataSetFields data) {
		for (DepthListener listener : (Iterable<DepthListener>)listeners) {
			listener.onStopped(this, data);
		}
	}
	final void notifyError(DataSetFields symbol) {
		for (DepthListener listener : (Iterable<DepthListener>)listeners) {
			listener.onError(this, symbol);
		}
	}
	final void notifyUpdated(DataSetFields previous, DataSetFields symbol) {
		for (DepthListener listener : (Iterable<DepthListener>)listeners) {
			listener.onUpdated(this, previous, symbol);
		}
	}
	@Override
	public DataSource2 getSource() {
		return policy;
	}
	@Override
	public void halt() {
	}
	@Override
	public TimeWindow getThread() {
		return null;
	}
	@Override
	public boolean checkFormatChanged() {
		return false;
	}
	// Returns the current fields of the source feed, if any
	@Override
	public DataSetFields getFields() {
		// Null while no session serves the symbol.
		return (source != null) ? source.getFields() : null;
	}
	// Allows to identify existing source behind the proxy
	public boolean hasSource() {
		return (source != null);
	}
}
