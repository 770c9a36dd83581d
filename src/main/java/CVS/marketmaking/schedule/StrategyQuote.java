/*
 * Tracks one price of one instrument for a named strategy and tells a ValueListener when that
 * price changes. register resolves a quote, subscribes to it and reads the starting value. Later
 * quote updates refresh the value and notify the listener, and release detaches from the quote.
 * Until register succeeds, getValue returns 0.0.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.ServiceLocator;
import CVS.collections.ObjectListView;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

class StrategyQuote extends LifecycleObject implements SyntheticQuoteListener
{

	// strategy

	private String strategyName;

	// instrument

	private Contract instrument;

	private PriceKind priceType;

	// value

	private double value;

	// quote

	private QuoteModel quote;

	// listener

	private ValueListener listener;

	// cons

	public StrategyQuote(String strategyName, Contract instrument, PriceKind priceType, ValueListener listener)
	{
		this.strategyName = strategyName;
		this.instrument = instrument;
		this.priceType = priceType;
		this.listener = listener;
	}

	// lifecycle

	public void register()
	{
		// A failure is reported and leaves no quote, so no updates arrive.
		try {
			BidAskMode quoteLevel = BidAskMode.TOP_BID_ASK;

			ConsoleLogger.println("[....]MM:@"+quoteLevel+" registering: "+instrument);

			quote = ServiceLocator.getInstance().getQuoteHandler().resolveQuote(instrument, quoteLevel);

			if(quote != null) {
				quote.addListener(this);

				// The first read does not notify the listener; only later changes do.
				refreshValue();
			}
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - strategy - register related quote");
		}
	}

	/**
	 * Reads the price from the quote under the key for the price kind: "bd", "ak" or "ls". Unlike
	 * the update path, a NaN read is stored.
	 */
	public void refreshValue()
	{
		QuoteModel quote = this.quote;
		if(quote == null) return;

		try {
			String key = null;

			if(priceType == PriceKind.BID) {
				key = "bd";
			} else if(priceType == PriceKind.ASK) {
				key = "ak";
			} else if(priceType == PriceKind.LAST) {
				key = "ls";
			}

			if(key == null) return;

			value = quote.getValueFor(key);
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - strategy - update");
		}
	}

	@Override
	public void release()
	{
		if(isReleased2()) return;

		try {
			BidAskMode quoteLevel = BidAskMode.TOP_BID_ASK;

			ConsoleLogger.println("[....]MM:@"+quoteLevel+" unregistering: "+instrument);

			ServiceLocator.getInstance().getQuoteHandler().loadQuoteNow(instrument, quoteLevel);

			// If the handler call above throws, this step is skipped and the listener stays
			// attached.
			if(quote != null) {
				quote.removeListener(this);
				quote = null;
			}
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - strategy - unregister related quote");
		}

		super.release();
	}

	// properties

	public String getStrategyName()
	{
		return strategyName;
	}

	public double getValue()
	{
		return value;
	}

	// quotes

	@Override
	public void onFieldDeleted(QuoteModel object, String field, double price, long qty, int index)
	{}

	@Override
	public void onFieldInserted(QuoteModel object, String field, double price, long qty, int index)
	{}

	@Override
	public void onFieldReplaced(QuoteModel object, String field, double oldPrice, double newPrice, long qty, int index)
	{}

	/**
	 * Acts only when the changed fields include this object's key. NaN values and repeats are
	 * ignored, so starting from 10.4, updates of 10.5, 10.5, NaN and 10.6 notify with 10.5 and
	 * then 10.6.
	 */
	@Override
	public void onUnderlyingUpdated(QuoteModel object, ObjectListView fields)
	{
		try {
			String key = null;

			if(priceType == PriceKind.BID) {
				key = "bd";
			} else if(priceType == PriceKind.ASK) {
				key = "ak";
			} else if(priceType == PriceKind.LAST) {
				key = "ls";
			}

			if(key == null) return;
			if(fields.indexOf(key) < 0) return;

			double newValue = object.getValueFor(key);

			if(Double.isNaN(newValue)) ;
			else if(Double.compare(newValue, value) == 0) ;
			else {
				value = newValue;

				// notify listener

				notifyListener();
			}
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - strategy - quote updated");
		}
	}

	/**
	 * The listener field is read once, then checked and called through that local.
	 */
	private void notifyListener()
	{
		ValueListener listener = this.listener;
		if(listener != null) {
			listener.onValueChanged(strategyName, instrument, priceType, value);
		}
	}
}
