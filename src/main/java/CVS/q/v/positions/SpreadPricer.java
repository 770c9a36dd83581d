/*
 * Prices a position whose contract is a ContractDetails by running OcpoCalculator over the
 * underlying's quote and the contract's own quote. The constructor queues a refresh task in the
 * context named after the instrument symbol. That task's reprice fetches both quotes, builds the
 * calculator and publishes a first result. After that, refresh queues a reusable recalculation
 * task that republishes only when some field of the result changed, and release gives back both
 * quotes and the calculator.
 */
package CVS.q.v.positions;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;

class SpreadPricer extends PricerBase {
	
	private String key;
	
	/**
	 * Passed to OcpoCalculator as its first quote, the contract's own quote being the second.
	 */
	private QuoteModel underlyingQuote;
	private QuoteModel quote;
	
	private OcpoCalculator calculator;
	
	private SpreadPrice price;

	private SpreadRecalcTask recalcTask;
	
	public SpreadPricer(final Position2 node, final PricingInputs params) {
		super(node, params);
		
		this.key = params.getInstrument().getSymbol();
		
		ContextRegistry.getOrCreateInstance().getContext("PRM-"+this.key).addTask(new SpreadRefreshTask(this));

	}
	
	@Override
	public void release() {
		
		if (isReleased2()) 
			return;

		if (this.quote != null) {
			releaseQuote(quote);
			this.quote = null;
		}

		if (this.underlyingQuote != null) {
			releaseQuote(underlyingQuote);
			this.underlyingQuote = null;
		}

		if (this.calculator != null) {
			this.calculator.release();
			this.calculator = null;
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

		// For any other contract type nothing is fetched, so buildPrice keeps returning null and
		// nothing is published.
		if (node.getInstrument() instanceof ContractDetails) {
			
			final ContractDetails spread = (ContractDetails) node.getInstrument();

			this.underlyingQuote = fetchQuote(spread.getUnderlying());
			this.quote = fetchQuote(node.getInstrument());
			
			// The calculator reads the curve from these inputs once at construction, and side and
			// volatility on every calculate.
			this.calculator = new OcpoCalculator(spread, params);

			final SpreadPrice newPrice = buildPrice();
			

			if (newPrice != null) {

				// The position's second value, carried in the currency field, is scaled by the
				// contract quote's underlying amount to give the fair value.
				final Money fair = toMoney(newPrice.currency, this.quote);
				
				node.setGreeks(newPrice.delta, newPrice.gamma, newPrice.theta, newPrice.vega, newPrice.rho, newPrice.volatility, newPrice.fairValue, fair);

				this.price = newPrice;
			}
		}
		
	}
	
	final void recalculate() {
		if (isReleased2())
			return;

		final SpreadPrice built;
		
		built = buildPrice();
		
		if (built != null) {
			// Any single field difference republishes; for example, theta moving from -0.02 to
			// -0.03 alone is enough.
			if (this.price == null || !samePrice(this.price, built)) {

				final Position2 node = getNode();

				if (node != null) {
					
					final Money fair;
					
					fair = toMoney(built.currency, this.quote);
					
					node.setGreeks(built.delta, built.gamma, built.theta, built.vega, built.rho, built.volatility, built.fairValue, fair);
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
	
	private SpreadPrice buildPrice() {
		
		SpreadPrice dest = null;
		final Position2 node = getNode();
		final OcpoCalculator calc;
		final PriceResult result;
		
		if (node == null)
			return dest;
		
		if (this.quote == null)
			return dest;
		
		// The quote, the underlying quote and the calculator must all exist, which holds only
		// after reprice has run.
		if (this.underlyingQuote == null)
			return dest;
		
		calc = this.calculator;
		
		if (calc == null)
			return dest;
		
		result = calc.calculate(this.underlyingQuote, this.quote);
		
		if (result == null) 
			return dest;
		
		dest = new SpreadPrice(this);
		
		dest.delta = result.delta;
		dest.gamma = result.gamma;
		dest.theta = result.theta;
		dest.vega = result.vega;
		dest.rho = result.rho;
		dest.volatility = result.fairValue;
		
		dest.fairValue = result.greeksFairValue;
		// currency carries the position's second value, which toMoney later scales into Money.
		dest.currency = node.getPosition().getSecondValue();
		
		return dest;
	}
	
	private boolean samePrice(final SpreadPrice first, final SpreadPrice second) {
		
		if (first == second) {
			return true;
		}
		
		if (first == null || second == null) {
			return false;
		}

		if (!sameValue(first.volatility, second.volatility)) 			return false;
		if (!sameValue(first.delta, second.delta)) 					return false;
		if (!sameValue(first.gamma, second.gamma)) 					return false;
		if (!sameValue(first.theta, second.theta)) 					return false;
		if (!sameValue(first.vega, second.vega)) 						return false;
		if (!sameValue(first.rho, second.rho)) 						return false;
		if (!sameValue(first.fairValue, second.fairValue)) 			return false;
		if (!sameValue(first.currency, second.currency)) 			return false;
		
		return true;
	}         
	
	
	private boolean sameValue(final double a, final double b) {
		// Double.compare makes two NaNs equal, so NaN results do not republish on every run.
		return Double.compare(a, b) == 0;
	}
	
	/**
	 * Same rule as SimplePricer's conversion, but with the quote passed in: the amount times the
	 * value in the underlying's currency, or with no quote, zero in the entry's model currency, or
	 * USD once the node is gone.
	 */
	private Money toMoney(final double value, final QuoteModel quote) {
		
		Money dest = null;
		final QuoteModel quoteModel = quote;
		final Position2 node;
		
		if (quoteModel != null) {
			
			final Money underlying = quoteModel.getUnderlying().getCurrency();
			
			dest = new Money(underlying.getCurrency(), underlying.getAmount() * value);
			
		} else {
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
			this.recalcTask = new SpreadRecalcTask(this);
		} else {
			// Skips queuing while the previous recalculation has not run; reset re-arms the same
			// task before it is queued again.
			if (this.recalcTask.getState() != SpreadState.EXECUTED)
				return;
			
			this.recalcTask.reset();
		}
		
		ContextRegistry.getOrCreateInstance().getContext("PRM-"+this.key).addTask(this.recalcTask);
	}

}
