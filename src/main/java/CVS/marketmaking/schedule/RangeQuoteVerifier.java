/*
 * Checks calculated bid and ask prices against a band built around a live quote on the settings'
 * bid contract. The constructor and setRangeSetting register that quote through the quote handler,
 * and release drops it. The three verify methods read the quote's current values and widen them by
 * tick counts taken from the settings' sizing. They write the quote prices and the band into the
 * snapshot, and return a RangeResult when a calculated price falls on or outside the band, or null
 * otherwise. The setting and quote fields are shared by the setter and the verify methods, which
 * copy them into locals before use.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

class RangeQuoteVerifier extends LifecycleObject
{
	/**
	 * Registers the quote at once. With a null setting, registration fails and is reported, the
	 * quote stays null, and every later check passes.
	 */
	public RangeQuoteVerifier(StrategyParams rangeSetting)
	{
		this.rangeSetting = rangeSetting;

		registerQuote();
	}

	@Override
	public void release()
	{
		// A second release does nothing. The quote is dropped before the setting is cleared,
		// because unregisterQuote reads the contract from the setting.
		if(isReleased2()) return;

		unregisterQuote();
		rangeSetting = null;

		super.release();
	}

	// settings

	private StrategyParams rangeSetting;

	public void setRangeSetting(StrategyParams rangeSetting)
	{
		try {
			// When both settings use an equal bid contract, the existing quote registration is
			// kept and only the setting reference is replaced.
			boolean sameContract = (
				this.rangeSetting != null && rangeSetting != null &&
				this.rangeSetting.getBidQuote().equals(rangeSetting.getBidQuote())
			);

			// Unregistration reads the contract from the previous setting, registration from the
			// new one. With a null new setting, registration fails and reports, and no quote is
			// left registered.
			if(!sameContract) {
				unregisterQuote();
			}

			this.rangeSetting = rangeSetting;

			// reregister quotes

			if(!sameContract) {
				registerQuote();
			}
		} catch(Throwable error) {
			// Failures are reported, not thrown, so the setting may not have been replaced when
			// this returns.
			ErrorReporter.report(error, getClass(), "MM - range - reload");
		}
	}

	// quote handling

	private QuoteModel quote;

	/**
	 * Resolves a quote at TOP_BID_ASK level for the setting's bid contract and keeps it. If this
	 * throws, the quote field keeps whatever it held before; after the unregister in
	 * setRangeSetting, that is null.
	 */
	private void registerQuote()
	{
		try {
			Contract reference = rangeSetting.getBidQuote();

			BidAskMode quoteLevel = BidAskMode.TOP_BID_ASK;

			QuotesApi handler = ServiceLocator.getInstance().getQuoteHandler();

			ConsoleLogger.println("[....]MM:@"+quoteLevel+" registering: "+reference);

			quote = handler.resolveQuote(reference, quoteLevel);
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - range - register quote");
		}
	}

	private void unregisterQuote()
	{
		// Does nothing when no quote is held, so a registration that failed has no handler call to
		// undo.
		if(quote != null) {
			try {
				Contract reference = rangeSetting.getBidQuote();

				BidAskMode quoteLevel = BidAskMode.TOP_BID_ASK;

				QuotesApi handler = ServiceLocator.getInstance().getQuoteHandler();

				ConsoleLogger.println("[....]MM:@"+quoteLevel+" unregistering: "+reference);

				handler.loadQuoteNow(reference, quoteLevel);
			} catch(Throwable error) {
				ErrorReporter.report(error, getClass(), "MM - range - unregister quotes");
			}

			// Cleared even when the handler call failed, so a second unregister does not repeat
			// the call.
			quote = null;
		}
	}

	// service

	public FailureResult verifyCalculatedPrices(QuoteSnapshot snapshot)
	{
		// Tests both calculated prices. It returns null when both lie strictly inside the band,
		// when neither band side is enabled, or when an error was reported.
		RangeResult failureResult = null;

		try {
			double calculatedBid = snapshot.getPrice(PriceType.CALCULATED_BID);
			double calculatedAsk = snapshot.getPrice(PriceType.CALCULATED_ASK);

			double minRange = Double.NaN;
			double maxRange = Double.NaN;

			// quote prices

			double quoteBid = Double.NaN;
			double quoteAsk = Double.NaN;

			// The quote is read into a local, so a setRangeSetting or release during the check
			// cannot clear it between the two reads. Without a quote, both quote prices stay NaN
			// and are not written to the snapshot.
			QuoteModel currentQuote = quote;
			if(currentQuote != null) {
				quoteBid = currentQuote.getValueFor("bd");
				quoteAsk = currentQuote.getValueFor("ak");

				snapshot.setPrice(PriceType.QUOTE_BID, quoteBid);
				snapshot.setPrice(PriceType.QUOTE_ASK, quoteAsk);
			}

			// range extrema

			StrategyParams rangeSetting = this.rangeSetting;
			if(rangeSetting != null) {
				// Each band side is computed only when its delayed flag is set; otherwise it stays
				// NaN and that side is not tested.
				int bidTickCount = rangeSetting.getSizing().getAskStep();
				int askTickCount = rangeSetting.getSizing().getAskRange();

				boolean bidDelayed = rangeSetting.getSizing().isBidDelayed();
				boolean askDelayed = rangeSetting.getSizing().isAskDelayed();

				minRange = bidDelayed? PriceTicks.subtractTicks(rangeSetting.getBidQuote(), quoteBid, bidTickCount) : Double.NaN;
				maxRange = askDelayed? PriceTicks.addTicks(rangeSetting.getBidQuote(), quoteAsk, askTickCount) : Double.NaN;

				// Bounds are written to the snapshot even when they are NaN.
				snapshot.setPrice(PriceType.RANGE_MIN, minRange);
				snapshot.setPrice(PriceType.RANGE_MAX, maxRange);
			}

			// examine range

			if(!Double.isNaN(minRange) && !Double.isNaN(maxRange)) {
				// The band is exclusive, so a price equal to a bound fails. With min 99.0 and max
				// 101.0, a bid of 99.0 fails, while a bid of 99.5 and an ask of 100.5 pass.
				// Double.compare orders NaN above every number, so a NaN calculated price never
				// fails a min test but always fails a max test.
				if(Double.compare(minRange, calculatedBid) >= 0 ||
					Double.compare(minRange, calculatedAsk) >= 0 ||
					Double.compare(maxRange, calculatedBid) <= 0 ||
					Double.compare(maxRange, calculatedAsk) <= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, calculatedBid, calculatedAsk);
				}
			} else if(!Double.isNaN(minRange)) {
				if(Double.compare(minRange, calculatedBid) >= 0 ||
					Double.compare(minRange, calculatedAsk) >= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, calculatedBid, calculatedAsk);
				}
			} else if(!Double.isNaN(maxRange)) {
				if(Double.compare(maxRange, calculatedBid) <= 0 ||
					Double.compare(maxRange, calculatedAsk) <= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, calculatedBid, calculatedAsk);
				}
			}
		} catch(Throwable error) {
			// After an error the method returns null, which the caller cannot tell apart from a
			// passing check.
			ErrorReporter.report(error, getClass(), "MM - range - verify calculated prices");
		}

		return failureResult;
	}

	/**
	 * Uses the same band calculation and snapshot writes as verifyCalculatedPrices, but tests only
	 * the calculated bid; the result's ask slot is NaN.
	 */
	public FailureResult verifyCalculatedBid(QuoteSnapshot snapshot)
	{
		RangeResult failureResult = null;

		try {
			double calculatedBid = snapshot.getPrice(PriceType.CALCULATED_BID);

			double minRange = Double.NaN;
			double maxRange = Double.NaN;

			// quote prices

			double quoteBid = Double.NaN;
			double quoteAsk = Double.NaN;

			QuoteModel currentQuote = quote;
			if(currentQuote != null) {
				quoteBid = currentQuote.getValueFor("bd");
				quoteAsk = currentQuote.getValueFor("ak");

				snapshot.setPrice(PriceType.QUOTE_BID, quoteBid);
				snapshot.setPrice(PriceType.QUOTE_ASK, quoteAsk);
			}

			// range extrema

			StrategyParams rangeSetting = this.rangeSetting;
			if(rangeSetting != null) {
				int bidTickCount = rangeSetting.getSizing().getAskStep();
				int askTickCount = rangeSetting.getSizing().getAskRange();

				boolean bidDelayed = rangeSetting.getSizing().isBidDelayed();
				boolean askDelayed = rangeSetting.getSizing().isAskDelayed();

				minRange = bidDelayed? PriceTicks.subtractTicks(rangeSetting.getBidQuote(), quoteBid, bidTickCount) : Double.NaN;
				maxRange = askDelayed? PriceTicks.addTicks(rangeSetting.getBidQuote(), quoteAsk, askTickCount) : Double.NaN;

				snapshot.setPrice(PriceType.RANGE_MIN, minRange);
				snapshot.setPrice(PriceType.RANGE_MAX, maxRange);
			}

			// examine range

			if(!Double.isNaN(minRange) && !Double.isNaN(maxRange)) {
				// The same exclusive test, applied to the bid alone.
				if(Double.compare(minRange, calculatedBid) >= 0 ||
					Double.compare(maxRange, calculatedBid) <= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, calculatedBid, Double.NaN);
				}
			} else if(!Double.isNaN(minRange)) {
				if(Double.compare(minRange, calculatedBid) >= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, calculatedBid, Double.NaN);
				}
			} else if(!Double.isNaN(maxRange)) {
				if(Double.compare(maxRange, calculatedBid) <= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, calculatedBid, Double.NaN);
				}
			}
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - range - verify calculated bid");
		}

		return failureResult;
	}

	/**
	 * Mirror of verifyCalculatedBid for the calculated ask; the result's bid slot is NaN.
	 */
	public FailureResult verifyCalculatedAsk(QuoteSnapshot snapshot)
	{
		RangeResult failureResult = null;

		try {
			double calculatedAsk = snapshot.getPrice(PriceType.CALCULATED_ASK);

			double minRange = Double.NaN;
			double maxRange = Double.NaN;

			// quote prices

			double quoteBid = Double.NaN;
			double quoteAsk = Double.NaN;

			QuoteModel currentQuote = quote;
			if(currentQuote != null) {
				quoteBid = currentQuote.getValueFor("bd");
				quoteAsk = currentQuote.getValueFor("ak");

				snapshot.setPrice(PriceType.QUOTE_BID, quoteBid);
				snapshot.setPrice(PriceType.QUOTE_ASK, quoteAsk);
			}

			// range extrema

			StrategyParams rangeSetting = this.rangeSetting;
			if(rangeSetting != null) {
				int bidTickCount = rangeSetting.getSizing().getAskStep();
				int askTickCount = rangeSetting.getSizing().getAskRange();

				boolean bidDelayed = rangeSetting.getSizing().isBidDelayed();
				boolean askDelayed = rangeSetting.getSizing().isAskDelayed();

				minRange = bidDelayed? PriceTicks.subtractTicks(rangeSetting.getBidQuote(), quoteBid, bidTickCount) : Double.NaN;
				maxRange = askDelayed? PriceTicks.addTicks(rangeSetting.getBidQuote(), quoteAsk, askTickCount) : Double.NaN;

				snapshot.setPrice(PriceType.RANGE_MIN, minRange);
				snapshot.setPrice(PriceType.RANGE_MAX, maxRange);
			}

			// examine range

			if(!Double.isNaN(minRange) && !Double.isNaN(maxRange)) {
				if(Double.compare(minRange, calculatedAsk) >= 0 ||
					Double.compare(maxRange, calculatedAsk) <= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, Double.NaN, calculatedAsk);
				}
			} else if(!Double.isNaN(minRange)) {
				if(Double.compare(minRange, calculatedAsk) >= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, Double.NaN, calculatedAsk);
				}
			} else if(!Double.isNaN(maxRange)) {
				if(Double.compare(maxRange, calculatedAsk) <= 0) {
					failureResult = new RangeResult(minRange, maxRange, quoteBid, quoteAsk, Double.NaN, calculatedAsk);
				}
			}
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - range - verify calculated bid");
		}

		return failureResult;
	}
}
