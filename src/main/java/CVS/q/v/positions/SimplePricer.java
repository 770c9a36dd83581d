/*
 * Prices a non-spread position with fixed Greeks: delta 1, the others 0, the fair slot set to the
 * notional, and a fair value equal to the position's second value scaled by the quote's underlying
 * amount. Work runs as tasks in a context named after the instrument symbol. The constructor
 * queues a refresh task that fetches the quote and publishes a first price, and refresh queues a
 * recalculation that republishes only when the price changed.
 */
package CVS.q.v.positions;

import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;

class SimplePricer extends PricerBase {
	
	private String key;
	
	private QuoteModel quote;
	
	private SimplePrice price;

	/**
	 * Reused across refreshes; its state tells refresh whether the last run has finished.
	 */
	private SimpleRecalcTask recalcTask;
	
	public SimplePricer(final Position2 node, final PricingInputs params) {
		super(node, params);
		
		this.key = params.getInstrument().getSymbol();
		
		ContextRegistry.getOrCreateInstance().getContext("PRM-"+this.key).addTask(new SimpleRefreshTask(this));

	}
	
	@Override
	public void release() {
		
		if (isReleased2()) 
			return;

		if (this.quote != null) {
			releaseQuote(quote);
			this.quote = null;
		}

		super.release();
	}

	final void reprice() {
		
		final Position2 node = getNode();
		final PricingInputs params = getParams();

		if (node == null)
			return;

		if (params == null)
			return;

		// The quote must be fetched before buildPrice, which returns null while it is missing.
		this.quote = fetchQuote(node.getInstrument());
		
		final SimplePrice newPrice = buildPrice();

		if (newPrice != null)  {
			// Publishes unconditionally, unlike recalculate, which skips a price that has not
			// changed.
			node.setGreeks((double) 1, 0.0, 0.0, 0.0, 0, 0, node.getNotional(), toMoney(newPrice.price));
			this.price = newPrice;
		}
		
	}
	
	final void recalculate() {
		if (isReleased2())
			return;

		final SimplePrice built;
		
		built = buildPrice();
		
		if (built != null) {
			// Only a changed price reaches the node and its listener; the stored snapshot is
			// replaced either way.
			if (this.price == null || !samePrice(this.price, built)) {

				final Position2 node = getNode();

				if (node != null) {
					
					node.setGreeks((double) 1, 0.0, 0.0, 0.0, 0.0, 0.0, node.getNotional(), toMoney(built.price));
				}
			}

			this.price = built;
		}
	
	}
	
	
	private QuoteModel fetchQuote(final Contract instrument) {
		return ServiceLocator.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.TOP_BID_ASK);
	}

	private void releaseQuote(final QuoteModel model) {
		ServiceLocator.getInstance().getQuoteHandler().loadQuote(model.getUnderlying(), BidAskMode.TOP_BID_ASK);
	}
	
	private SimplePrice buildPrice() {
		
		SimplePrice dest = null;
		final Position2 node = getNode();
		final PricingInputs params = getParams();
		final double price;
		
		if (node == null) 
			return dest;

		if (params == null)
			return dest;
		
		if (this.quote == null)
			return dest;
		
		dest = new SimplePrice(this);
		
		// The quote only has to exist; the price itself comes from the position's second value.
		price = node.getPosition().getSecondValue();
		
		dest.price = price;
		
		return dest;
	}
	
	private boolean samePrice(final SimplePrice first, final SimplePrice second) {
		
		if (first == second) {
			return true;
		}
		
		if (first == null || second == null) {
			return false;
		}
		
		if (!sameValue(first.price, second.price)) {
			return false;
		}
		
		return true;
	}         
	
	
	private boolean sameValue(final double a, final double b) {
		// Double.compare treats two NaNs as equal and 0.0 and -0.0 as different, so a NaN price
		// does not republish on every run.
		return Double.compare(a, b) == 0;
	}
	
	private Money toMoney(final double value) {
		
		Money dest = null;
		final QuoteModel quote = this.quote;
		final Position2 node;
		
		if (quote != null) {
			
			final Money underlying = quote.getUnderlying().getCurrency();
			
			// For example, an underlying amount of 50 and a value of 2.0 give 100 in the
			// underlying's currency.
			dest = new Money(underlying.getCurrency(), underlying.getAmount() * value);
			
		} else {
			// Without a quote the fair value is zero in the entry's model currency, or zero USD
			// once the node has been cleared.
			node = getNode();
			
			if (node != null) {
				
				dest = new Money(node.getRequest().getModel(), 0.0);
				
			} else {
				
				dest = new Money(CurrencyCode.USD, 0);
				
			}
			
		}
		
		return dest;
	}
	
	@Override
	public void refresh() {
		
		if (isReleased2())
			return;
		
		if (this.recalcTask == null) {
			this.recalcTask = new SimpleRecalcTask(this);
		} else {
			// A task that has not yet run is not queued again; for example, three refreshes before
			// it runs queue it only once.
			if (this.recalcTask.getState() != SimpleState.EXECUTED)
				return;
			
			this.recalcTask.reset();
		}
		
		ContextRegistry.getOrCreateInstance().getContext("PRM-"+this.key).addTask(this.recalcTask);
	}

}
