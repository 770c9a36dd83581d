package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.YearCode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * The estimation method estimates the bid and ask of the underlying from the
 * calendar spread strategies.
 */
class UnderlyingCalendarSpread extends LifecycleObject implements PricingMethod {

	/**
	 * Sorts each cached list in ascending delivery order; findEstimationStrategy's pivot search
	 * depends on that order.
	 */
	private StrategyComparator strategyComparator; // the strategy comparator to sort the strategies
	private QuoteSession quoteProvider; // the quote provider
	/**
	 * Filled once per contract and emptied only by release, so a contract's strategy list is
	 * fetched at most once.
	 */
	private Hashtable strategyCache; // contains outright => sorted strategy list pair

	/**
	 * Calendar Spread method with default settings.
	 * 
	 * @param quoteProvider the quote provider
	 */
	public UnderlyingCalendarSpread(QuoteSession quoteProvider) {
		this.quoteProvider = quoteProvider;
		strategyCache = new Hashtable();
		strategyComparator = new StrategyComparator(this);
	}

	/**
	 * Release the object.
	 */
	@Override
	public void release() {
		if (isReleased())
			return;
		// With quoteProvider nulled, fetchQuotes returns null from here on and both estimates
		// return NaN.
		strategyCache.clear();
		quoteProvider = null;
		super.release();
	}

	/**
	 * @return the name of the estimation method
	 */
	@Override
	public String getName() {
		return "Calendar Spread Method";
	}

	/**
	 * Estimate the bid price of the underlying using the Calendar Spread method.
	 * 
	 * @param underlying Future underlying
	 * @param context the pricing context
	 * @param debug the debug message logger
	 * @return the price estimate
	 */
	@Override
	public double computePrice(Contract underlying, PricingContext context, DebugContext debug) {
		// Stays NaN unless a usable strategy and both quotes are found; every failure path returns
		// NaN.
		double estimation = Double.NaN;

		try {
			// get the strategies and the quotes
			ObjectListView strategies = fetchStrategies(underlying);
			// The strategies are added to the same list so that one request brings back the quotes
			// of both the legs and the strategies.
			ObjectList outrights = collectOutrights(strategies); // to get the quotes
			
			// also request the quotes of the strategies
			for (int i=0; i < strategies.size(); i++)
				outrights.add((Contract)strategies.get(i));
			
			// The map is keyed by each quote's contract; a contract with no quote is simply
			// absent.
			HashMap quotes = fetchQuotes(outrights.getView()); // HashMap => Contract => QuoteModel
			if (quotes != null) {
				// compute the bid of the underlying price
				try {
					EstimationContext estimationContext = new EstimationContext(this, underlying, QuoteSide.BID);
					Strategy strategy = findEstimationStrategy(estimationContext, strategies, underlying, quotes);
					if (strategy == null) { quotes.clear(); outrights.release(); return Double.NaN; } // no strategy match can be found!
					
					estimationContext.setStrategy(strategy);
					
					QuoteModel strategyQuote = (QuoteModel)quotes.get(strategy);
					if (strategyQuote == null) { quotes.clear(); outrights.release(); return Double.NaN; } // no quotes found for the strategies
					// getUnderlying is the strategy's other leg, not the contract being estimated.
					QuoteModel outrightQuote = (QuoteModel)quotes.get(estimationContext.getUnderlying());
					if (outrightQuote == null) { quotes.clear(); outrights.release(); return Double.NaN; } // no quotes found for the outright
					estimation = computeUnderlying(estimationContext, strategyQuote, outrightQuote);

					// debug or details
					if (debug != null && debug.isEnabled() || context != null) {
						// These are the raw quote prices; computeUnderlying rounds the strategy
						// price to the tick size first, so the traced or recorded strategy price
						// can differ from the one used.
						double strategyOne = quotePrice(strategyQuote, estimationContext.getLegSide());
						double outrightTwo = quotePrice(outrightQuote, estimationContext.getOppositeSide());
						if (debug != null && debug.isEnabled()) {  // trace the estimate
							debug.log("       Underlying estimated based on " + strategy);
							debug.log("       -------------------------");
							printQuote(strategyQuote, debug);
							printQuote(outrightQuote, debug);
							debug.log("       -------------------------");
							printEstimate(estimationContext, estimation, strategyOne, outrightTwo, debug);
							debug.log("       -------------------------");
						}
						if (context != null) { // record the price details
							recordDetails(estimationContext, estimation, strategyOne, quoteSize(strategyQuote, estimationContext.getLegSide()), outrightTwo, quoteSize(outrightQuote, estimationContext.getOppositeSide()), context.getStrategy());
						}
					}
					// Clears the strategy-dependent state; the outright and side stay set.
					estimationContext.reset();					
				} catch (Throwable ex) {
					// An error after the estimate is computed is reported, and the computed
					// estimate is still returned.
					ErrorReporter.report(ex, getClass(), "OPC - underlying Calendar Spread - estimate BD for " + underlying);
				}
				quotes.clear();
			}
			outrights.release();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OPC - estimate underlying Bid by Calendar Spread method");
		}
		return estimation;
	}

	/**
	 * Estimate the ask price of the underlying using the Calendar Spread method.
	 * 
	 * @param underlying Future underlying
	 * @param debug the debug message logger
	 * @param context the pricing context
	 * @return the price estimate
	 */
	@Override
	public double computeGreek(Contract underlying, PricingContext context, DebugContext debug) {
		// Same flow as computePrice, but on the ask side.
		double estimation = Double.NaN;
		try {
			// get the strategies and the quotes
			ObjectListView strategies = fetchStrategies(underlying);
			ObjectList outrights = collectOutrights(strategies);
			// also request the quotes of the strategies
			for (int i=0; i < strategies.size(); i++)
				outrights.add((Contract)strategies.get(i));
			HashMap quotes = fetchQuotes(outrights.getView());
			if (quotes != null) {
				// compute the ak of the underlying price
				try {
					EstimationContext estimationContext = new EstimationContext(this, underlying, QuoteSide.ASK);
					Strategy strategy = findEstimationStrategy(estimationContext, strategies, underlying, quotes);
					if (strategy == null)
						{ quotes.clear(); outrights.release(); return Double.NaN; } // no strategy match can be found!
					estimationContext.setStrategy(strategy);
					
					QuoteModel strategyQuote = (QuoteModel)quotes.get(strategy);
					if (strategyQuote == null) { quotes.clear(); outrights.release(); return Double.NaN; } // no quotes found for the strategies
					QuoteModel outrightQuote = (QuoteModel)quotes.get(estimationContext.getUnderlying());
					if (outrightQuote == null) { quotes.clear(); outrights.release(); return Double.NaN; } // no quotes found for the outright
					estimation = computeUnderlying(estimationContext, strategyQuote, outrightQuote);

					// debug or details
					if (debug != null && debug.isEnabled() || context != null) {
						double strategyOne = quotePrice(strategyQuote, estimationContext.getLegSide());
						double outrightTwo = quotePrice(outrightQuote, estimationContext.getOppositeSide());
						if (debug != null && debug.isEnabled()) {  // trace the estimate
							debug.log("       Underlying estimated based on " + strategy);
							debug.log("       -------------------------");
							printQuote(strategyQuote, debug);
							printQuote(outrightQuote, debug);
							debug.log("       -------------------------");
							printEstimate(estimationContext, estimation, strategyOne, outrightTwo, debug);
							debug.log("       -------------------------");
						}
						if (context != null) { // record the price details
							recordDetails(estimationContext, estimation, strategyOne, quoteSize(strategyQuote, estimationContext.getLegSide()), outrightTwo, quoteSize(outrightQuote, estimationContext.getOppositeSide()), context.getStrategy());
						}
					}
					estimationContext.reset();					
				} catch (Throwable ex) {
					ErrorReporter.report(ex, getClass(), "OPC - underlying Calendar Spread - estimate AK for " + underlying);
				}
				quotes.clear();
			}
			outrights.release();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OPC - estimate underlying Ask by Calendar Spread method");
		}
		return estimation;
	}

	/**
	 * Find the strategy to estimate from. The pivot is the last two-leg
	 * strategy containing the outright whose other leg is earlier than the
	 * outright; the strategies are tried from the pivot downwards, then
	 * upwards. Without a pivot, the strategies are tried in order.
	 * 
	 * @param context the estimation context that contains the best result
	 * @param strategies the strategies that provide the estimation
	 * @param contract the outright
	 * @param quotes the outright quotes
	 * @return the best strategy to provide the estimation
	 */
	private Strategy findEstimationStrategy(EstimationContext context, ObjectListView strategies, Contract contract, HashMap quotes) {
		try {
			// to find the Calendar Spread Strategy that satisfies the constraint
			int pivot = -1;
			// Scans from the far end of the sorted list, so the pivot is the furthest strategy
			// whose other leg is earlier than the outright.
			for (int i=strategies.size()-1; i >= 0; i--) {
				ObjectListView legs = ((Strategy)strategies.get(i)).getLegs();
				// the strategy should contain exactly two contracts, and 
				// either one equal to the contract
				if (legs.size() == 2) {
					int pos = legs.indexOfEqual(contract);
					if (pos >= 0) {
						// the month of the other leg should be earlier than the current month
						for (int k=0; k < legs.size(); k++) {
							if (k == pos) continue;
							Contract other = (Contract)legs.get(k);
							if (compareOutrights(other, contract) < 0) {
								// the spread month of this strategy is smaller than the outright month
								pivot = i;
								// Ends the leg loop; the check below also ends the outer scan.
								break;
							}
						}
						if (pivot >= 0)
							break;
					}
				}
			}
			if (pivot < 0) {
				// no such strategy: try all the strategies in order
				for (int i=0; i < strategies.size(); i++) {
					Strategy strategy = (Strategy)strategies.get(i);
					if (canUseStrategy(context, strategy, contract, quotes)) return strategy;
				}
				return null;
			}
			// try element that is smaller than the pivot (ORDER BY DESC)
			for (int i=pivot; i >= 0; i--) {
				Strategy strategy = (Strategy)strategies.get(i);
				if (canUseStrategy(context, strategy, contract, quotes)) return strategy;
			}
			// try the element that is greater than the pivot (ORDER BY ASC)
			for (int i=pivot+1; i < strategies.size(); i++) {
				Strategy strategy = (Strategy)strategies.get(i);
				if (canUseStrategy(context, strategy, contract, quotes)) return strategy;
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Underlying Calendar Spread Estimation - find the strategy for estimation");
		}
		return null;
	}

	/**
	 * Check out whether the given strategy can provide the exchange quote that
	 * can be used for the calculation. Only the exchange quotes are used.
	 * 
	 * @param context the estimation context, where you can get the best result
	 * @param strategy the strategy to be checked out
	 * @param contract the outright to be calculated
	 * @param quotes the outright and strategy quotes
	 * @return whether this strategy can be used for better result
	 */
	private boolean canUseStrategy(EstimationContext context, Strategy strategy, Contract contract, HashMap quotes) {
		try {
			// This must run before the other leg's quote is looked up below, because
			// context.getUnderlying is set by setStrategy.
			context.setStrategy(strategy);
			
			ObjectListView legs = strategy.getLegs();
			if (legs.size() != 2)
				return false; // only two-leg strategies are used
			if (legs.indexOfEqual(contract) < 0)
				return false; // the strategy should contain the contract to check out
			
			// check out whether we have the exchange quote
			QuoteModel strategyQuote = (QuoteModel)quotes.get(strategy);
			if (strategyQuote == null)
				return false; // no quote found for this strategy
			// Both sides must be numeric on both the strategy and the other leg, even though each
			// estimate reads only one side of each.
			if (!strategyQuote.isNumber(strategyQuote.getValueFor("ak")))
				return false; // no pure ak price
			if (!strategyQuote.isNumber(strategyQuote.getValueFor("bd")))
				return false; // no pure bd price
			
			// check out whether we have the other leg's exchange quotes
			QuoteModel outrightQuote = (QuoteModel)quotes.get(context.getUnderlying());
			if (outrightQuote == null)
				return false; // no quote found for the other leg
			if (!outrightQuote.isNumber(outrightQuote.getValueFor("ak")))
				return false; // no pure ak price for the other leg
			if (!outrightQuote.isNumber(outrightQuote.getValueFor("bd")))
				return false; // no pure bd price for the other leg
			return true;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Underlying Calendar Spread Estimation - can use the strategy (" + strategy + ") for estimation? ");
		}
		return false;
	}
	
	/**
	 * Compare the outright delivery months. This is only used to find the best
	 * contract for estimation.
	 * 
	 * @param outright1 the first outright
	 * @param outright2 the second outright
	 * @return a negative integer, zero, or a positive integer as outright1 is
	 * less than, equal to, or greater than outright2
	 */
	private int compareOutrights(Contract outright1, Contract outright2) {
		try {
			YearCode years1 = outright1.getSettings();
			YearCode years2 = outright2.getSettings();
			if (years1.getYear() < years2.getYear())
				return -1;
			else if (years1.getYear() > years2.getYear())
				return 1;
			FutureMonthCode months1 = outright1.getPricing();
			FutureMonthCode months2 = outright2.getPricing();
			if (months1.getMonthNumber() < months2.getMonthNumber())
				return -1;
			else if (months1.getMonthNumber() > months2.getMonthNumber())
				return 1;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Underlying Calendar Spread Estimation - compare outrights:" + outright1 + " and " + outright2);
		}
		// Equal year and month, or an error while comparing, both count as the same delivery
		// month.
		return 0;
	}

	
	/**
	 * Round the price to a multiple of the increment: a remainder below half
	 * of the increment rounds down, otherwise up.
	 *
	 * @param price the price to be rounded
	 * @param increment the price multiple
	 * @return price rounded to a multiple of the increment
	 */
	private double roundToIncrement(double price, double increment) {
		// Example: 10.37 with increment 0.05 gives 207 whole increments, 10.35. The remainder is
		// 0.02, below 0.025, so the result is 10.35. The int cast truncates toward zero, so for
		// negative prices the remainder is negative and the result is the multiple nearer zero:
		// -10.34 gives -10.30.
		double zeroIncrement = increment * ((int)(price/increment));
		double rounding = price - zeroIncrement;
		if (Double.compare(rounding, 0) == 0)
			return price;
		if (Double.compare(rounding, increment/2.0) < 0)
			return zeroIncrement;
		else return zeroIncrement + increment;
	}
	
	/**
	 * Used to generate trace message.
	 * 
	 * @param quote the quote to be traced
	 * @param debug the debug context
	 */
	private void printQuote(QuoteModel quote, DebugContext debug) {
		if (debug == null || !debug.isEnabled())
			return;
		debug.log("       " + quote.getUnderlying() + " BD=" + quote.getText("bd") + " AK=" + quote.getText("ak"));
	}

	/**
	 * Used to generate trace message.
	 * 
	 * @param context the estimation context
	 * @param estimation the price estimation of the underlying
	 * @param strategyOne the strategy's quote
	 * @param outrightTwo the other outright's quote
	 * @param debug the debug context
	 */
	private void printEstimate(EstimationContext context, double estimation, double strategyOne, double outrightTwo, DebugContext debug) {
		if (debug == null || !debug.isEnabled())
			return; // no debug or not enabled for debugging
		try {
			String underlyingName = null;
			if (context.getSide() == QuoteSide.BID) underlyingName = "Underlying.BD";
			else underlyingName = "Underlying.AK";
			String strategyName = null;
			if (context.getLegSide() == QuoteSide.BID) strategyName = "Strategy.BD";
			else strategyName = "Strategy.AK";
			String outrightName = null;
			if (context.getOppositeSide() == QuoteSide.BID) outrightName = "Opposite.BD";
			else outrightName = "Opposite.AK";
			
			// output the formula with names
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("       ");
			sb.append(underlyingName);
			sb.append(" = ");
			// Formula printed in the same order as computeUnderlying adds its terms: strategy term
			// first, then the other leg.
			if (context.getUnderlyingSign() == Sign.PLUS) {
				// A negative strategy price is shown in parentheses so a sign written just before
				// it reads unambiguously.
				if (Double.compare(strategyOne, 0) < 0) {
					sb.append('(');
					sb.append(strategyName);
					sb.append(')');
				} else sb.append(strategyName);
				if (context.getStrategySign() == Sign.PLUS)
					sb.append(" + ");
				else sb.append(" - ");
				sb.append(outrightName);
			} else {
				if (context.getStrategySign() == Sign.PLUS) {
					sb.append(outrightName);
					if (context.getUnderlyingSign() == Sign.PLUS)
						sb.append(" + ");
					else sb.append(" - ");
					
					// the strategy name has a negative price
					if (Double.compare(strategyOne, 0) < 0) {
						sb.append('(');
						sb.append(strategyName);
						sb.append(')');
					} else sb.append(strategyName);
				} else {
					sb.append(" - ");
					sb.append(outrightName);
					if (context.getUnderlyingSign() == Sign.PLUS)
						sb.append(" + ");
					else sb.append(" - ");

					// the strategy name has a negative price
					if (Double.compare(strategyOne, 0) < 0) {
						sb.append('(');
						sb.append(strategyName);
						sb.append(')');
					} else sb.append(strategyName);
				}
			}
			debug.log(sb.toString());
			// The builder goes back to the pool right after each line is logged, so each part
			// borrows a fresh one.
			StringBuilderPool.recycle(sb);
			
			// output the formula with prices
			sb = StringBuilderPool.borrow();
			sb.append("       ");
			sb.append(underlyingName);
			sb.append(" = ");
			if (context.getUnderlyingSign() == Sign.PLUS) {
				sb.append(strategyOne);
				if (context.getStrategySign() == Sign.PLUS)
					sb.append(" + ");
				else sb.append(" - ");
				sb.append(outrightTwo);
			} else {
				if (context.getStrategySign() == Sign.PLUS) {
					sb.append(outrightTwo);
					if (context.getUnderlyingSign() == Sign.PLUS)
						sb.append(" + ");
					else sb.append(" - ");
					sb.append(strategyOne);
				} else {
					sb.append(" - ");
					sb.append(outrightTwo);
					if (context.getUnderlyingSign() == Sign.PLUS)
						sb.append(" + ");
					else sb.append(" - ");
					sb.append(strategyOne);
				}
			}
			debug.log(sb.toString());
			StringBuilderPool.recycle(sb);

			// calculated underlying price
			sb = StringBuilderPool.borrow();
			sb.append("       ");
			sb.append(underlyingName);
			sb.append(" = ");
			sb.append(debug.formatPrice(estimation));
			debug.log(sb.toString());
			StringBuilderPool.recycle(sb);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Underlying Calendar Spread Estimation - print");
		}
	}	

	/**
	 * Record the essential details for the price.
	 * 
	 * @param context the estimation context
	 * @param estimation the price estimation of the underlying
	 * @param strategyOne the strategy's price
	 * @param strategyQ1 the strategy's quote size
	 * @param outrightTwo the other leg's price
	 * @param outrightQ2 the other leg's quote size
	 * @param details the price details
	 */
	private void recordDetails(EstimationContext context, double estimation, double strategyOne, long strategyQ1, double outrightTwo, long outrightQ2, SpreadStrategy details) {
		try {
			// Setter names do not match the values stored: strike and expiry carry the other leg's
			// price and size, and secondStrike and secondExpiry carry the strategy's price and
			// size.
			details.setInstrument(context.getOutright());
			details.setSide(toQuoteType(context.getSide()));
			details.setPrice(estimation);
			details.setLegOne(context.getUnderlying());
			details.setTerms(toQuoteType(context.getOppositeSide()));
			details.setStrike(outrightTwo);
			details.setExpiry(outrightQ2);
			if (context.getUnderlyingSign() == Sign.PLUS) details.setEngine(Sign2.PLUS);
			else details.setEngine(Sign2.MINUS);
			details.setLegTwo(context.getStrategy());
			details.setSecondTerms(toQuoteType(context.getLegSide()));
			details.setSecondStrike(strategyOne);
			details.setSecondExpiry(strategyQ1);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Underlying Calendar Spread Estimation - details");
		}
	}

	private PriceType toQuoteType(QuoteSide side) {
		// Returns null for a null side, as left by reset or by a strategy that does not hold the
		// outright.
		if (side == QuoteSide.BID) return PriceType.BID;
		else if (side == QuoteSide.ASK) return PriceType.ASK;
		else return null;
	}
	
	/**
	 * Calculate the underlying price from the strategy's price, rounded to
	 * the outright's tick size, and the other leg's price, each taken with
	 * the sign given by the context.
	 *
	 * @param context the estimation context
	 * @param strategyQuote the quote of the strategy
	 * @param outrightQuote the quote of the other leg
	 * @return the estimated price, NaN if a price is missing
	 */
	private double computeUnderlying(EstimationContext context, QuoteModel strategyQuote, QuoteModel outrightQuote) {
		// Despite their names, underlyingSign applies to the strategy price and strategySign to
		// the other leg's price. Example, non-equity ask with the outright as first leg: strategy
		// ask -0.25 plus other leg ask 101.50 gives 101.25. With the outright as second leg: minus
		// strategy bid 0.40 plus other leg ask 101.50 gives 101.10.
		double estimation = Double.NaN;
		double strategyOne = quotePrice(strategyQuote, context.getLegSide());
		if (!strategyQuote.isNumber(strategyOne))
			return estimation; // no quotes found for the strategy
		// Only the strategy price is rounded, and to the estimated outright's tick size; the other
		// leg's price is used as quoted.
		strategyOne = roundToIncrement(strategyOne, context.getOutright().getTickSize());
		double outrightTwo = quotePrice(outrightQuote, context.getOppositeSide());
		if (!outrightQuote.isNumber(outrightTwo))
			return estimation; // no quotes found for the outright
		estimation = 0;
		if (context.getUnderlyingSign() == Sign.PLUS) estimation += strategyOne;
		else if (context.getUnderlyingSign() == Sign.MINUS) estimation -= strategyOne;
		if (context.getStrategySign() == Sign.PLUS) estimation += outrightTwo;
		else if (context.getStrategySign() == Sign.MINUS) estimation -= outrightTwo;
		return estimation;
	}


	/**
	 * Fetch contracts' strategies, sorted and cached per contract.
	 *
	 * @param contract the contract
	 * @return strategies associated with the contract
	 */
	private ObjectListView fetchStrategies(Contract contract) {
		ObjectList strategies = (ObjectList)strategyCache.get(contract);
		// An empty list is cached too, including after a failed fetch, so that contract is not
		// fetched again until release.
		if (strategies == null) {
			strategies = new ObjectList(5);
			try {
				ObjectListView list = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForContract(contract);
				for (int i=0; i < list.size(); i++) {
					Strategy strategy = (Strategy)list.get(i);
					// keep only the supported strategy types
					if (strategy.getCategory() != StrategyType.SPREAD_CALENDAR && strategy.getCategory() != StrategyType.FUTURE_CALENDAR_SPREAD && strategy.getCategory() != StrategyType.EQUITY_CALENDAR && strategy.getCategory() != StrategyType.REDUCED_TICK)
						continue;
					if (strategy.getLegs().indexOfEqual(contract) >= 0)
						strategies.add(strategy);
				}
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "Underlying calendar spread - fetch strategies");
			}
			Sorter.sort(strategies, strategyComparator);
			strategyCache.put(contract, strategies);
		}
		// Callers get a view of the cached list, so the cached order is shared by every call for
		// this contract.
		return strategies.getView();
	}

	/**
	 * Collect all the outrights in the list of strategies.
	 * 
	 * @param strategies list of strategies
	 * @return outrights
	 */
	private ObjectList collectOutrights(ObjectListView strategies) {
		// The set drops legs shared by several strategies, so each contract is requested once; the
		// list order follows the set's iteration order.
		HashSet outrights = new HashSet(strategies.size());
		for (int i=0; i < strategies.size(); i++) {
			ObjectListView legs = ((Strategy)strategies.get(i)).getLegs();
			for (int k=0; k < legs.size(); k++)
				outrights.add((Contract)legs.get(k));
		}
		ObjectList list = new ObjectList(outrights.size());
		list.addAll(outrights.iterator());
		outrights.clear();
		// The caller owns the returned list and releases it.
		return list;
	}

	/**
	 * Fetch the quotes for the given contracts.
	 * 
	 * @param outrights the contracts to be quoted
	 * @return the quotes keyed by contract, null if not available
	 */
	private HashMap fetchQuotes(ObjectListView outrights) {
		try {
			// Returns null both after release and when the provider returns nothing.
			ObjectList quotes = quoteProvider == null? null : quoteProvider.requestQuotes(outrights);
			if (quotes == null)
				return null;
			HashMap outrightTable = new HashMap(quotes.size());
			for (int i=0; i<quotes.size(); i++) {
				QuoteModel quote = (QuoteModel)quotes.get(i);
				// If two quotes have the same contract, the later one replaces the earlier one.
				outrightTable.put(quote.getUnderlying(), quote);
			}
			return outrightTable;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Underlying calendar spread - get quotes");
		}
		return null;
	}

	/**
	 * Get the value of the quote, depending the side value.
	 * 
	 * @param quote the quote
	 * @param sideType QuoteSide.BID or QuoteSide.ASK
	 * @return the price of the quote
	 */
	private double quotePrice(QuoteModel quote, QuoteSide sideType) {
		// A null side yields NaN, which computeUnderlying treats as a missing quote.
		if (sideType == QuoteSide.BID)
			return quote.getValueFor("bd");
		else if (sideType == QuoteSide.ASK)
			return quote.getValueFor("ak");
		else return Double.NaN;
	}

	/**
	 * Get the size of the quote, depending the side value. Coordinate this private
	 * API with the quotePrice() method.
	 *
	 * @param quote the outright's quote
	 * @param sideType the side type (BID or ASK)
	 * @return the size of the quote
	 */
	private long quoteSize(QuoteModel quote, QuoteSide sideType) {
		// Same side mapping as quotePrice, with "bdsz" and "aksz" in place of "bd" and "ak"; a
		// null side gives 0.
		if (sideType == QuoteSide.BID)
			return quote.getRoundedLong("bdsz");
		else if (sideType == QuoteSide.ASK)
			return quote.getRoundedLong("aksz");
		else return 0;
	}
}
// end of file
