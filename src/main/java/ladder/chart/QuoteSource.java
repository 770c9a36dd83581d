package ladder.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.order.entry.widgets.OptionQuote;
import CVS.util.ErrorReporter;

/**
 * Caches the bid and ask of an OptionQuote and relays changes to QuoteListeners.
 */
public class QuoteSource extends LifecycleObject {

	//Alive Data
	private OptionQuote source;
	private OrderHelper listener;
	private double bid;
	private double ask;
	
	private ObjectList listeners;
	
	/**
	 * Basic Constructor
	 * @param source 	The source
	 */
	public QuoteSource(OptionQuote source) {
		
		this.source = source;
		
		this.bid = source.getBid();
		this.ask = source.getAsk();
		
		this.listeners = new ObjectList(1);
		
		// Registers on the OptionQuote, so release must run to detach it.
		this.listener = new OrderHelper(this);
		source.addListener(listener);
		
		// Read again after registering, so a change that landed before the listener was attached
		// is still seen.
		this.bid = source.getBid();
		this.ask = source.getAsk();
		
	}

	/**
	 * Release this object.
	 */
	@Override
	public void release() {
		
		if(isReleased2()) {
			return;
		}
		
		// Detach from the OptionQuote before dropping it. The cached bid and ask stay readable.
		source.removeListener(listener);
		source = null;
		
		this.listeners.release();
		
		super.release();
	}

	//*************************************************************/
	//Properties
	//*************************************************************/
	
	/**
	 * The current bid
	 */
	public double getBid() {
		
		return bid;
	}
	
	/**
	 * The current ask
	 */
	public double getAsk() {
		
		return ask;
	}
	
	/**
	 * Updates the bid
	 */
	void setBid(double bid) {
		
		this.bid = bid;
		
		notifyBidChanged(this.bid);
		notifyAskChanged(this.ask);
	}	

	/**
	 * Updates the ask
	 */
	void setAsk(double ask) {
		
		this.ask = ask;
		
		notifyBidChanged(this.bid);
		notifyAskChanged(this.ask);
	}	

	//*************************************************************/
	//Listeners
	//*************************************************************/

	/**
	 * Adds a quote listener
	 * @param listener 	The listener to add
	 */
	public void addListener(QuoteListener listener) {
		
		this.listeners.add(listener);
	}

	/**
	 * removes a quote listener
	 * @param listener 	The listener to remove
	 */
	public void removeListener(QuoteListener listener) {
		
		this.listeners.removeIdentity(listener);
	}
	
	/**
	 * Notifies the listeners
	 * @param bid 	The bid
	 */
	private void notifyBidChanged(double bid) {
		
		// The try wraps the whole loop, so one throwing listener skips the rest for this
		// notification. Null entries are skipped.
		try {
			QuoteListener listener;
			for(int i = 0; i < this.listeners.size(); i++) {
				
				listener = (QuoteListener)this.listeners.get(i);
				if(listener != null) {
					listener.onBidChanged(bid);
				}
			}
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - notify bid updated");
		}
	}

	/**
	 * Notifies the listeners
	 * @param ask 	The ask
	 */
	private void notifyAskChanged(double ask) {
		
		try {
			QuoteListener listener;
			for(int i = 0; i < this.listeners.size(); i++) {
				
				listener = (QuoteListener)this.listeners.get(i);
				if(listener != null) {
					listener.onAskChanged(ask);
				}
			}
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - notify ask updated");
		}
	}
}
