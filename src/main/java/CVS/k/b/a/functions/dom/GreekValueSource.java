/*
 * Keeps one subscription to a contract's volume tracker from the quote cache and passes a change
 * notice for the contract to a single listener. subscribe stores the tracker and registers this
 * object on it. If the tracker is already loaded, subscribe notifies at once through handleItem;
 * later loads arrive through the same callback. unsubscribe detaches from the tracker, drops the
 * cache subscription and notifies, while release detaches and forgets the listener so that nothing
 * is sent afterwards.
 */
package CVS.k.b.a.functions.dom;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.ItemListener2;
import CVS.quotes.ServerAPI;
import CVS.quotes.VolumeBucket;
import CVS.quotes.VolumeTracker;

/**
 * Tracks the volume data of a contract and notifies a listener once it is loaded.
 */
public class GreekValueSource extends LifecycleObject implements ItemListener2 {
	private Contract contract;
	private GreekValueListener listener;
	private VolumeTracker curve;
	
	public GreekValueSource(Contract contract, GreekValueListener listener) {
		this.contract = contract;
		this.listener = listener;
	}
	
	@Override
	public void release() {
		if (isReleased())
			return;
		
		if (curve != null) {
			curve.removeListener(this);
			curve = null;
		}
		
		listener = null;
		
		super.release();
	}

	public void subscribe(Contract contract) {
		curve = ServerAPI.getInstance().
				getQuoteHandler().getQuoteCacheApi().subscribe(contract);
		
		if (curve != null) {
			curve.addListener(this);
			if (curve.isLoaded()) {
				handleItem(curve);
			}
		}
	}
	
	public void unsubscribe(Contract contract) {
		if (curve != null) {
			curve.removeListener(this);
			curve = null;
		}
		
		ServerAPI.getInstance().
				getQuoteHandler().getQuoteCacheApi().unsubscribe(contract);
		
		notifyListener();
	}
	
	public boolean isReady() {
		return (curve != null ? curve.isLoaded() : false);
	}

	@Override
	public void handleItem(VolumeTracker item) {
		// Callbacks from a tracker other than the one held now are dropped, as are callbacks that
		// arrive before it has loaded.
		if (item != curve)
			return;
		
		if (!item.isLoaded())
			return;
		
		notifyListener();
	}

	private void notifyListener() {
		GreekValueListener listener = this.listener;
		if (listener != null)
			listener.onContractChanged(contract);
	}
	
	/**
	 * Returns 0 when no tracker is held or the tracker has no bucket for the price.
	 */
	public long getBid(double bidPrice) {
		VolumeBucket bucket = (curve == null ? null : curve.findBucket(bidPrice));
		return (bucket == null ? 0 : bucket.getVolume());
	}
	
	public long getAsk(double askPrice) {
		VolumeBucket bucket = (curve == null ? null : curve.findBucket(askPrice));
		return (bucket == null ? 0 : bucket.getTrades());
	}
}
