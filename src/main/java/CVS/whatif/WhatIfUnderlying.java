package CVS.whatif;

import CVS.quotes.BidAskMode;
import CVS.quotes.PricingModelSource;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.contract.FutureMonthCode;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.contract.YearCode;
import CVS.G.greeks.PricingModel;
import CVS.util.ErrorReporter;

/**
 * Description of underlyings used by the 'What-If' tool.
 * <p>
 * It is a compound of the underlying contract, a
 * {@link OptionRoot}, a {@link FutureMonthCode} and a
 * {@link YearCode}. It's here just for convenience.
 */
public class WhatIfUnderlying {

	/* Underlying. */
	private Contract underlying;
	/* Settlement model. */
	private OptionRoot settlementModel;
	/* Value model. */
	private FutureMonthCode valueModel;
	/* Shift model. */
	private YearCode shiftModel;
	/* Context. */
	private PositionResolver context;
	/* Price representation. */
	private char representation;
	/* Tick size. */
	private double tickSize;
	/* Buffered price value. */
	private double price;

	/**
	 * Creates a new 'What-If' underlying edit buffer.
	 * <p>
	 * Representation and tick size will be taken from the underlying.
	 * 
	 * @param u
	 *            Underlying, {@code null} is permitted.
	 * @param st
	 *            Settlement model type.
	 * @param mt
	 *            Value model type.
	 * @param tk
	 *            Tick shift type.
	 * @param c
	 *            Context.
	 */
	public WhatIfUnderlying(Contract u, OptionRoot st, FutureMonthCode mt,
			YearCode tk, PositionResolver c) {

		// Null is accepted; every other method here either guards against it or only returns it.
		underlying = u;
		settlementModel = st;
		valueModel = mt;
		shiftModel = tk;
		context = c;

		// With no underlying the representation is a blank and the tick size is the codec unit for
		// that blank, so getTickSize always has a value.
		if (underlying == null) {
			this.representation = ' ';
			this.tickSize = PriceCodec.getUnit(representation);
		}
		else {
			this.representation = u.getPriceSymbol();
			this.tickSize = u.getTickSize();
		}

		// NaN means no price has been loaded yet, and a tick shift applied to it also yields NaN.
		price = Double.NaN;
	}

	/**
	 * Returns underlying contract.
	 * 
	 * @return Underlying, may be {@code null}.
	 */
	public Contract getUnderlying() {
		return underlying;
	}

	/**
	 * Fetch settlement model.
	 * 
	 * @return Settlement model.
	 */
	public OptionRoot getSettlementModel() {
		return settlementModel;
	}

	/**
	 * Get value model.
	 * 
	 * @return Value model.
	 */
	public FutureMonthCode getValueModel() {
		return valueModel;
	}

	/**
	 * Get the shift model.
	 * 
	 * @return Shift model.
	 */
	public YearCode getShiftModel() {
		return shiftModel;
	}

	/**
	 * Get context.
	 * 
	 * @return Context.
	 */
	public PositionResolver getContext() {
		return context;
	}

	/**
	 * Fetch the price representation for this underlying.
	 * 
	 * @return Price representation value or ' ' if there is no
	 *         underlying.
	 */
	public char getRepresentation() {
		return representation;
	}

	/**
	 * Return the tick size for the underlying.
	 * 
	 * @return Tick size. If there is no underlying the default
	 *         tick size will be reported.
	 * @see CVS.contract.PriceCodec#getUnit(char)
	 */
	public double getTickSize() {
		return tickSize;
	}

	/**
	 * Get underlying buffered price.
	 * 
	 * @return Buffered price.
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * Update the underlying price using quote engine values.
	 * 
	 * @param p
	 *            Price source.
	 */
	public void updatePrice(PriceSource p) {
		/* No underlying. */
		if (underlying == null) {
			return;
		}

		/* Get top of the book and display representation. */
		QuoteModel n = ServerAPI.getInstance().getQuoteHandler()
				.findQuote(underlying, BidAskMode.NO_BID_ASK);

		/* If not defined perform no changes. */
		if (n == null) {
			// A missing quote leaves the previously buffered price untouched instead of resetting
			// it to NaN.
			return;
		}

		/* If the settlement model should be used. */
		if (p == PriceSource.ST) {
			/* Extract settlement, or if not available previous settlement. */
			double d = n.getValueFor("st");
			// Settlement mode falls back only to the previous settlement, never to bid, ask or
			// last.
			if (!n.isNumber(d)) {
				d = n.getValueFor("ps");
			}

			/* Update price. */
			this.price = d;
		}
		else {
			// Fallback order: the requested side (bid or ask), then last, then settlement, then
			// previous settlement. LS starts at last because d stays NaN here. If every lookup
			// fails, the final lookup's result is stored as is.
			double d = Double.NaN;
			/* Extract the appropriate price. */
			if (p == PriceSource.BD) {
				d = n.getValueFor("bd");

			}
			else if (p == PriceSource.AK) {
				d = n.getValueFor("ak");
			}

			/* If not defined use last. */
			if (!n.isNumber(d)) {
				d = n.getValueFor("ls");
			}

			/* If still not defined use settlement. */
			if (!n.isNumber(d)) {
				d = n.getValueFor("st");
			}

			/* If still not defined use previous settlement. */
			if (!n.isNumber(d)) {
				d = n.getValueFor("ps");
			}

			/* Update price. */
			this.price = d;
		}

		return;
	}

	/**
	 * Copy price only of the given underlying.
	 * <p>
	 * No further parameters are copied.
	 * 
	 * @param o
	 *            Underlying to be copied.
	 */
	public void copyPrice(WhatIfUnderlying o) {
		if (o == null) {
			return;
		}

		// Only the price moves; representation, tick size, models and context stay those of this
		// instance.
		this.price = o.price;
	}

	/**
	 * Fetch default computing model for the underlying.
	 * 
	 * @return Default pricing model, or {@code null} if an error
	 *         occurs or a default model is not available for this
	 *         underlying.
	 */
	public PricingModel computeDefaultModel() {
		PricingModel dc = null;

		// Any throwable from the lookup or the conversion is reported and swallowed, so failure
		// always reaches the caller as null.
		try {
			/* Default computing model. */
			PricingModelSource sc = ServerAPI.getInstance().getContractsHandler()
					.getPerpetualMapper().getParamsFor(underlying, settlementModel);
			if (sc != null) {
				/* Convert model types. */
				dc = PricingModel.of(sc.getPricingModel());
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "what-if: get default computing model");
		}

		return dc;
	}
}
