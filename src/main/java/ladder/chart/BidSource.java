/*
 * Mirrors the ask adapter for the bid side: it subscribes to a QuoteSource on construction, relays
 * bid notifications to value listeners, and offers the current bid as a one-element series.
 */
package ladder.chart;

import CVS.collections.DoubleList;
import CVS.contract.Contract;

public class BidSource extends BaseSource implements QuoteListener {

	//Alive Data
	private QuoteSource quotes;
	
	public BidSource(Contract contract, QuoteSource quotes) {
		super(contract);
		
		this.quotes = quotes;
		this.quotes.addListener(this);
	}
	
	/**
	 * Release this object.
	 */
	@Override
	public void release() {
		
		if(isReleased2()) {
			return;
		}
		
		quotes.removeListener(this);
		quotes = null;
		
		super.release();
	}

	@Override
	public void onBidChanged(double bid) {
		// QuoteSource.setBid and setAsk both fire bid notifications, so this relays the bid on ask
		// changes too.
		notifyListeners(bid);
	}

	@Override
	public void onAskChanged(double ask) {
		
	}
	
	@Override
	public DoubleList getSeries() {
		
		double value = quotes.getBid();
		if(!Double.isNaN(value)) {
			DoubleList result = new DoubleList(1);
			result.add(value);
			
			return result;
		}
		
		return null;
	}
}
