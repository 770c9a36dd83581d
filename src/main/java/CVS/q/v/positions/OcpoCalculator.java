/*
 * Prices an option contract from two quotes. calculate reads ask, bid and price from each quote
 * into PriceQuote holders and picks the two prices fed to OptionGreeks according to the price
 * mode. It computes a fair value, then reruns the Greeks with the first quote's mid price and
 * copies every result into a PriceResult. The OptionGreeks instance is built once per calculator
 * with the curve from the inputs; release disposes it and clears the contract and inputs, after
 * which calculate returns null.
 */
package CVS.q.v.positions;

import CVS.LifecycleObject;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.OptionValuator;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.pricing.columns.PriceMode;
import CVS.util.ErrorReporter;

class OcpoCalculator extends LifecycleObject {
	
	private ContractDetails instrument;
	
	private PricingInputs params;
	
	private OptionGreeks calculator;
	
	public OcpoCalculator(final ContractDetails instrument, final PricingInputs params) {
		super();
		
		this.instrument = instrument;
		this.params = params;
		this.calculator = new OptionGreeks("PRM - "+instrument);
		
		this.calculator.setModel(params.getCurve());
	}

	@Override
	public void release() {
		
		// Once the object reports itself released, repeat calls skip disposing the OptionGreeks
		// instance again.
		if (isReleased2())
			return;
		
		this.calculator.dispose();
		
		this.instrument = null;
		this.params = null;
		
		super.release();
	}

	public PriceResult calculate(final QuoteModel first, final QuoteModel second) {
		
		// The fields are copied to locals because release nulls them, so the null check below
		// works on one stable snapshot.
		final ContractDetails instrument = this.instrument;
		final PricingInputs params = this.params;
		final PriceResult dest;
		final PriceQuote primary;
		final PriceQuote secondary;
		
		if (instrument == null || params == null)
			return null;
		
		final boolean isPut = instrument.getOptionType() == OptionType.P;
		final double volatility = OptionValuator.priceOption(instrument);
		
		// The format char and the calendar-adjusted days come from the second quote; the first
		// quote supplies only prices.
		final char currency = PriceConverter.getPriceFormatChar(second.getUnderlying());
		final char s1 = instrument.getCode();
		final double s2 = second.getSeries().calendarAdjustedDays();
		final double curve = params.getVolatility();
		

		primary = extractPrices(first);
		secondary = extractPrices(second);
		
		final double cost;
		final double S1;
		final double S2;
		final double optionPrice;
		
		// In WITH_CURRENT_PRICE mode each side is chosen from bid and ask, with the plain price as
		// a fallback; any other mode uses each quote's plain or settle price directly.
		if (params.getSide() == PriceMode.WITH_CURRENT_PRICE) {
			S1 = this.selectPrice(primary, secondary);
			S2 = this.selectSecondPrice(primary, secondary);
		} else {
			S1 = primary.price;
			S2 = secondary.price;
		}
		
		// S2 goes in as the option price argument and S1 as the cost argument of
		// calculateFairValue.
		optionPrice = S2;
		cost = S1;

		double fairValue = this.calculator.calculateFairValue(isPut, volatility, optionPrice, cost, currency, s1, s2, curve);
		
		// The Greeks pass uses the first quote's mid price, not S1, together with the fair value
		// just computed.
		final double price = this.midPrice(primary);
		this.calculator.updateGreeks(isPut, volatility, fairValue, price, currency, s1, s2, curve);

		
		dest = new PriceResult(this);
		
		dest.delta = this.calculator.getDelta();
		dest.gamma = this.calculator.getGamma();
		dest.theta = this.calculator.getTheta();
		dest.rho = this.calculator.getRho();
		dest.vega = this.calculator.getVega();
		dest.fairValue = fairValue;
		dest.greeksFairValue = this.calculator.getFairValue();
		
		return dest;
	}
	
	/**
	 * If reading throws, fields not yet assigned keep PriceQuote's default of 0.0, not NaN, and
	 * the partly filled holder is still returned after the error is reported.
	 */
	private PriceQuote extractPrices(final QuoteModel src) {
		
		final PriceQuote dest;
		
		dest = new PriceQuote(this);
		
		try {
			
			dest.ask = src.getValueFor("ak");
			dest.bid = src.getValueFor("bd");
			dest.price = src.getValueFor("ps");
			
			// While the quote is not trading, a settle value that is a number replaces the price.
			if (!src.isTrading()) {
				final double settle = src.getValueFor("st");
				
				if (!Double.isNaN(settle))
					dest.price = settle;
			}
			
		} catch (final Throwable th) {
			ErrorReporter.report(th, getClass(), "PRM - OCPO - extract prices");
		}
		
		return dest;
	}
	
	/**
	 * Falls back from the bid/ask midpoint to whichever side is present, then to price; for
	 * example, ask 10.5 and bid 10.0 give 10.25, and ask NaN with bid 10.0 gives 10.0.
	 */
	private double midPrice(final PriceQuote data) {
		
		double dest = Double.NaN;
		
		if (data == null) 
			return dest;
		
		if (!Double.isNaN(data.ask) && !Double.isNaN(data.bid)) {
			
			dest = (data.ask + data.bid) / 2.0;
			
		} else if (!Double.isNaN(data.ask)) {
			
			dest = data.ask;
			
		} else if (!Double.isNaN(data.bid)) { 
			
			dest = data.bid;
			
		} else {
			
			dest = data.price;
			
		}
		
		return dest;
	}
	
	private double selectPrice(final PriceQuote first, final PriceQuote second) {
		
		double dest = Double.NaN;
		
		if (second == null) 
			return midPrice(first);
		
		if (first == null) 
			return dest;
		
		// If either quote has neither bid nor ask, the first quote's plain price is used.
		// Otherwise its mid, ask or bid is used, in that order, so the last branch is reached only
		// with a bid present.
		if (Double.isNaN(first.ask) && Double.isNaN(first.bid) || Double.isNaN(second.ask) && Double.isNaN(second.bid)) {
			dest = first.price;
		}
		else
			if (!Double.isNaN(first.ask) && !Double.isNaN(first.bid)) {
			dest = (first.ask + first.bid) / 2.0;
		} else if (!Double.isNaN(first.ask)) {
			dest = first.ask;
		} else {
			dest = first.bid;
		}
		
		return dest;
	}
	
	/**
	 * Mirrors selectPrice for the second quote: the same test on both quotes chooses between the
	 * second quote's plain price and its mid, ask or bid. The null checks are reversed, so a
	 * missing first quote yields the second quote's mid price.
	 */
	private double selectSecondPrice(final PriceQuote first, final PriceQuote second) {
		
		double dest = Double.NaN;
		
		if (first == null) 
			return OcpoCalculator.this.midPrice(second);
		
		if (second == null) 
			return dest;
		
		if (Double.isNaN(first.ask) && Double.isNaN(first.bid) || Double.isNaN(second.ask) && Double.isNaN(second.bid)) {
			dest = second.price;
		}
		else
			if (!Double.isNaN(second.ask) && !Double.isNaN(second.bid)) {
			dest = (second.ask + second.bid) / 2.0;
		} else if (!Double.isNaN(second.ask)) {
			dest = second.ask;
		} else {
			dest = second.bid;
		}
		
		return dest;
	}
}
