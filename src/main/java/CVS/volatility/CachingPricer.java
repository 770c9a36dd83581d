/*
 * Resolves a quote for an option by asking the monitor for the at-the-money contract that matches
 * it and fetching that contract's quote from the session, and falls back to the monitor's own
 * quote for the option when that path yields nothing usable. The session and monitor are held
 * until release clears them, and price dereferences both, so it must run before release.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;

/**
 * Prices an option from the quote of its at-the-money counterpart, falling back
 * to the most recently traded quote from the monitor.
 */
class CachingPricer extends LifecycleObject implements Pricer {

	private OptionsMonitor monitor;
	private QuoteSession quoteSession;

	public CachingPricer(QuoteSession quoteSession, OptionsMonitor monitor) {
		this.quoteSession = quoteSession;
		this.monitor = monitor;
	}
	
	@Override
	public void release() {
		// Returning early makes a second release a no-op, so super.release runs at most once per
		// release sequence.
		if (isReleased2())
			return;
		this.monitor = null;
		this.quoteSession = null;
		super.release();
	}

	@Override
	public QuoteModel price(ContractDetails option) {
		// A null at-the-money contract skips the session lookup entirely and goes straight to the
		// fallback.
		ContractDetails atTheMoneyOption = monitor.getAtTheMoneyOption(option);
		QuoteModel qd =  atTheMoneyOption == null ? null : quoteSession.getQuote((Contract) atTheMoneyOption);
		
		if (qd != null) {
			// The mid price of the at-the-money quote is only used as a usability test; the quote
			// is returned unchanged when it passes, and replaced by the fallback when isNumber
			// rejects the value.
			double volatility = Volatilities.midPrice(qd); 
			if (!qd.isNumber(volatility)) {
				qd = monitor.getMostRecentlyTraded(option);
			}
		} else {
			qd = monitor.getMostRecentlyTraded(option);
		}
		
		return qd;
	}
}
