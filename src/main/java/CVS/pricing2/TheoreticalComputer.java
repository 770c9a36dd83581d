package CVS.pricing2;

import CVS.G.greeks.ModelFactory;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.OptionValuator;
import CVS.G.greeks.PricingModel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.LegSlot;
import CVS.contract.OptionType;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.util.Sorter;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * The <code>TheoreticalComputer</code> class enables the computation of the theoretical value for an
 * instrument or a set of instruments.<br>
 * The service is designed to cache the formulas and calculations has far as it makes
 * sense to avoid unnecessary calculations.
 */
public class TheoreticalComputer
	extends QuoteProviderComputer
{

	/**
	 * The instrument being priced. It is nulled by release().
	 */
	private Contract instrument;
	private PricingSettings2 settings;
	private StrategyTooltip cache;
	/**
	 * Starts at 0, so the first getTheoreticalValue() call always computes.
	 */
	private long lastComputeTime;
	/**
	 * The last value returned, reused while it is less than a second old. It may be NaN.
	 */
	private double cachedValue;


	/**
	 * The constructor requires the instrument a theoretical value is computed for
	 * and the pricing settings.
	 * @param contract the instrument for which the service computes values
	 * @param settings the pricing settings
	 */
	public TheoreticalComputer ( Contract contract, PricingSettings2 settings )
	{
		super (settings);
		this.instrument = contract;
		this.settings = settings;
		// Holds the inputs and results of the most recent calculation, exposed through getCache().
		this.cache = new StrategyTooltip ();
	}	// TheoreticalComputer

	@Override
	public void release ()
	{
		// A second release is a no-op.
		if (isReleased2 ())
		{
			return;
		}	// if
		this.cache.release ();
		// Once settings is null, computeValue() returns NaN.
		this.settings = null;
		this.instrument = null;
		super.release ();
	}	// release


	/**
	 * Return the theoretical value of the instrument.
	 * @return the theoretical value for the instrument
	 */
	public double getTheoreticalValue()
	{
		// Recompute at most once per 1000 ms. Calls inside that window return cachedValue even if
		// quotes changed.
		long now = System.currentTimeMillis();
		if ((now - this.lastComputeTime) > 1000)
		{
			if (isComputable(this.instrument))
			{
				this.cachedValue = computeValue(this.instrument);
			}
			else
			{
				this.cachedValue = Double.NaN;
			}
			// The timestamp is updated for NaN results too, so an unpriceable instrument is not
			// retried for a second.
			this.lastComputeTime = now;
		}
		return this.cachedValue;
	}	// getTheoreticalValue


	/**
	 * Test if the instrument can be priced theoretically.<br>
	 * The method returns <code>true</code> if the instrument is
	 *	1. an option
	 *	2. a strategy which includes at least one option
	 *	3. a formula instrument which includes at least one option
	 * @param contract the contract to be verified
	 * @return <code>true</code> if the instrument can be priced theoretically
	 */
	private boolean isComputable ( Contract contract )
	{
		// Any failure is reported and treated as "not computable", so getTheoreticalValue() yields
		// NaN.
		try
		{
			ContractFactory fact = ContractFactory.getInstance();
			// Strategy and formula checks come before the plain option check. Only direct legs are
			// inspected, and one option leg is enough.
			if (fact.isStrategy(contract))
			{
				Strategy strategy = fact.asStrategy(contract);
				ObjectListView legs = strategy.getLegs();
				for (int i = 0; i < legs.size(); i++)
				{
					Contract leg = (Contract) legs.get(i);
					if (fact.isOption(leg))
					{
						return true;
					}	// if
				}	// for

				// strategy without option has no theoretical price
				return false;
			}	// if

			if (fact.isFormula(contract))
			{
				FormulaInstrument formula = fact.asFormula(contract);
				ObjectListView legs = formula.getOrderedLegs();
				for (int i = 0; i < legs.size(); i++)
				{
					Contract leg = (Contract) legs.get(i);
					if (fact.isOption(leg))
					{
						return true;
					}	// if
				}	// for

				// formula instruments not involving options have no theoretical price
				return false;
			}	// if

			if (fact.isOption(contract))
			{
				return true;
			}	// if

			// all instruments that are not options have the theoretical value
			// given by the market price
			return false;
		}	// try
		catch ( Throwable ex )
		{
			// A null contract would reach here and be reported like any other failure.
			ErrorReporter.report(ex, getClass(), "Theoretical Computer - check if the value can be computed for " + contract);
			return false;
		}	// catch
	}	// isComputable


	/**
	 * Compute the theoretical value of the instrument, <code>NaN</code>
	 * if it cannot be computed.
	 * @param contract the contract to be computed
	 * @return the theoretical value of the instrument
	 */
	private double computeValue ( Contract contract )
	{
		// This guards calls made after release().
		if ( this.settings == null )
		{
			return Double.NaN;
		}	// if

		try
		{
			ContractFactory fact = ContractFactory.getInstance();
			// Strategies are priced through the formula that the search index resolves for them.
			// If there is no index entry or no matching formula, the result is NaN.
			if (fact.isStrategy(contract))
			{
				double dResult = Double.NaN;
				Strategy strategy = fact.asStrategy(contract);
				ResolvedExpression entry = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().getPrimaryFormula(strategy);
				if (entry != null)
				{
					String formula = entry.resolve(strategy);
					FormulaInstrument instrument = (FormulaInstrument) ContractFactory.getInstance().findContract(formula);
					if (instrument != null)
					{
						ObjectListView legs = instrument.loadPriceRecord();
						LegSlot leg;
						for (int i = 0; i < legs.size(); i++)
						{
							leg = (LegSlot) legs.get(i);
							// Recursive step. Each leg's weight is overwritten with that leg's own
							// theoretical value, so nested formulas and strategies are priced
							// first. A NaN leg value reaches evaluate() as is.
							leg.setWeight(computeValue(leg.getSecurity()));
						}	// for
						dResult = instrument.evaluate(legs);
						// Legs obtained from loadPriceRecord() are handed back with unlockLegs()
						// once evaluated.
						instrument.unlockLegs(legs);

						// cache
						this.cache.addFormula(strategy, instrument, dResult);
					}	// if
				}	// if

				return dResult;
			}	// if

			if (fact.isFormula(contract))
			{
				double dResult = Double.NaN;
				FormulaInstrument instrument = fact.asFormula(contract);
				if (instrument != null)
				{
					ObjectListView legs = instrument.loadPriceRecord();
					LegSlot leg;
					for (int i = 0; i < legs.size(); i++)
					{
						leg = (LegSlot) legs.get(i);
						leg.setWeight(computeValue(leg.getSecurity()));
					}	// for
					dResult = instrument.evaluate(legs);
					instrument.unlockLegs(legs);

					// cache
					this.cache.addFormula(null, instrument, dResult);
				}	// if

				return dResult;
			}	// if

			if (fact.isOption(contract))
			{
				double dResult = Double.NaN;
				ContractDetails option = fact.asOption(contract);
				// Both quotes use the NO_BID_ASK level, so prices come from last, closing or
				// settlement fields, never from the bid/ask.
				QuoteModel optionQuote = getQuote(contract, BidAskMode.NO_BID_ASK);
				QuoteModel undQuote = getQuote(option.getUnderlying(), BidAskMode.NO_BID_ASK);

				// Without both quotes no volatility can be derived, so the result is NaN.
				if ((optionQuote == null) || (undQuote == null))
				{
					return dResult;
				}	// if

				OptionGreeks greeks = new OptionGreeks("RFQ");
				PricingModel model = ModelFactory.getInstance().createModel(option);
				greeks.setModel(model);

				// put / call?
				boolean isPut = (option.getOptionType() == OptionType.P);

				// get option strike
				double strike = OptionValuator.priceOption(option);

				// format
				char undFmt = PriceConverter.getPriceFormatChar(optionQuote.getUnderlying());
				// The option code is passed where the pricing calls expect the option format
				// character.
				char optFmt = option.getCode();

				// time to expiry
				double tte = optionQuote.getSeries().daysToExpiryNow();

				// rate for the currency of the option contract at the option expiry
				double rci = ServiceLocator.getInstance().getContractsHandler().getChainHandler().getRateSource().getRate(contract.getCurrency().getCurrency().getCode(), optionQuote.getExpiry());

				// compute option and underlying theoretical prices and volatility
				// ignore the BID/ASK quotes and use the price data for the
				// volatility calculation.
				double volatility = Double.NaN;

				// option / underlying prices on which to compute the implied volatility
				double optionLast = Double.NaN;
				// Last-trade price, which falls back to optionLast when it is not a number.
				double optionLS = Double.NaN;
				double optionPrice = Double.NaN;		// either LAST trade or SETTLEMENT price depending on user pref

				double underlyingLast = Double.NaN;
				double underlyingLS = Double.NaN;
				double underlyingPrice = Double.NaN;	// either LAST trade or SETTLEMENT price depending on user pref

				// retrieve the prices for the option/underlying en the base of the trading flag
				if (optionQuote.isTrading())
				{
					// While trading, "ps" supplies the last price and "ls" the last trade.
					// Otherwise both read "st".
					optionLast = optionQuote.getValueFor("ps");
					optionLS = optionQuote.getValueFor("ls");
				}	// if
				else
				{
					optionLast = optionQuote.getValueFor("st");
					optionLS = optionQuote.getValueFor("st");
				}	// else

				// if there is no LS (last trade): fallback to the (normal or closing) 'last' price
				if (!optionQuote.isNumber(optionLS))
				{
					// A NaN here means neither field was usable, and optionPrice becomes NaN.
					optionLS = optionLast;
				}	// if

				// retrieve the option price based on user preference
				optionPrice = (this.settings.getPriceSource() == PriceSource2.USE_LAST_TRADE) ? optionLS : optionLast;

				// retrieve the prices for the underlying en the base of the trading flag
				if (undQuote.isTrading())
				{
					// Same selection as for the option quote, applied to the underlying.
					underlyingLast = undQuote.getValueFor("ps");
					underlyingLS = undQuote.getValueFor("ls");
				}	// if
				else
				{
					underlyingLast = undQuote.getValueFor("st");
					underlyingLS = undQuote.getValueFor("st");
				}	// else

				// if there is no LS (last trade): fallback to the (normal or closing) 'last' price
				if (!undQuote.isNumber(underlyingLS))
				{
					underlyingLS = underlyingLast;
				}	// if

				// retrieve the underlying price based on user preference
				underlyingPrice = (this.settings.getPriceSource() == PriceSource2.USE_LAST_TRADE) ? underlyingLS : underlyingLast;

				// estimate the volatility
				if ((!Double.isNaN(optionPrice)) && (!Double.isNaN(underlyingPrice)))
				{
					// The value returned here is used as the implied volatility from the market
					// option price, not as a price.
					volatility = greeks.calculateFairValue(isPut, strike, optionPrice, underlyingPrice, undFmt, optFmt, tte, rci);
				}	// if

				// try to extrapolate volatility from similar options
				if (Double.isNaN(volatility))
				{
					// Used when there is no usable market price or the solver gave NaN. The
					// volatility is interpolated from options on the same underlying with the same
					// type, instrument, month and year codes.
					volatility = extrapolateVolatility(greeks, option, isPut, underlyingPrice, undFmt, optFmt, tte, rci);

					DebugLogger.flushLog();
					DebugLogger.archiveLog("==============================================");
					DebugLogger.archiveLog("RFQ Contract: " + contract);
					DebugLogger.archiveLog("extrapolated: " + volatility);
					DebugLogger.archiveLog("==============================================");
				}	// if

				// compute the option price on the best underlying price available
				double optionTV = 0.0;
				// The fair value always uses underlyingLS, whatever the price-source preference.
				// That preference only affected the volatility input. A NaN volatility gives a NaN
				// fair value, which is logged below.
				greeks.updateGreeks(isPut, strike, volatility, underlyingLS, undFmt, optFmt, tte, rci);
				optionTV = greeks.getFairValue();
				greeks.dispose();

				// return the value
				dResult = optionTV;

				// cache
				this.cache.addLeg(option, volatility, optionTV);

				if (Double.isNaN(optionTV))
				{
					DebugLogger.flushLog();
					DebugLogger.archiveLog("==============================================");
					DebugLogger.archiveLog("RFQ Contract: " + contract);
					DebugLogger.archiveLog("underlying  : " + option.getUnderlying());
					DebugLogger.archiveLog("put / call  : " + isPut);
					DebugLogger.archiveLog("strike      : " + strike);
					DebugLogger.archiveLog("optST       : " + optionLast);
					DebugLogger.archiveLog("optLS       : " + optionLS);
					DebugLogger.archiveLog("optVP       : " + optionPrice);
					DebugLogger.archiveLog("undST       : " + underlyingLast);
					DebugLogger.archiveLog("undLS       : " + underlyingLS);
					DebugLogger.archiveLog("undVP       : " + underlyingPrice);
					DebugLogger.archiveLog("OPFI        : " + undFmt);
					DebugLogger.archiveLog("SPFI        : " + optFmt);
					DebugLogger.archiveLog("dte         : " + tte);
					DebugLogger.archiveLog("roi         : " + rci);
					DebugLogger.archiveLog("model       : " + model);
					DebugLogger.archiveLog("volatility  : " + volatility);
					DebugLogger.archiveLog("fair value  : " + optionTV);
					DebugLogger.archiveLog("==============================================");
				}	// if

				return dResult;
			}	// if

			// Any other instrument is valued at its market price. While trading, "ls" is used,
			// otherwise "st". If neither is a number, "ps" is the fallback.
			double dPrice = Double.NaN;
			QuoteModel quote = getQuote(contract, BidAskMode.NO_BID_ASK);
			if (quote != null)
			{
				if ( quote.isTrading() )
				{
					dPrice = quote.getValueFor("ls");
				}	// if
				else
				{
					dPrice = quote.getValueFor("st");
				}	// else
				if ( !quote.isNumber(dPrice) )
				{
					dPrice = quote.getValueFor("ps");
				}	// if

				// cache
				this.cache.addVolatility(contract, dPrice);
			}	// if

			return dPrice;
		}	// try
		catch ( Throwable ex )
		{
			// A failure anywhere, including inside a recursive leg call, reports and returns NaN
			// for this contract.
			ErrorReporter.report(ex, getClass(), "Theoretical Computer - compute theoretical value for " + contract);
			return Double.NaN;
		}	// catch
	}	// computeValue


	/**
	 * Compute volatility for an instrument using a date-interpolation method.
	 * @param greeks the calculator in a proper state
	 * @param option the option for which the volatility is computed
	 * @param isPut whether the option is a put
	 * @param underlyingPrice the underlying price
	 * @param undFmt the option quote price format
	 * @param optFmt the option code
	 * @param tte the time to expiry
	 * @param rci the rate
	 * @return the volatility, <code>NaN</code> if no solution is found
	 */
	private double extrapolateVolatility ( OptionGreeks greeks, ContractDetails option,
	                                       boolean isPut, double underlyingPrice, char undFmt, char optFmt, double tte, double rci )
	{
		// Stays NaN when there are no candidates, fewer than two usable points, equal x values or
		// an exception.
		double result = Double.NaN;

		try
		{
			DebugLogger.flushLog();
			DebugLogger.archiveLog("==============================================");
			DebugLogger.archiveLog("Extrapolate volatility for:");
			DebugLogger.archiveLog("option      : " + option);
			DebugLogger.archiveLog("underlying  : " + option.getUnderlying());
			DebugLogger.archiveLog("==============================================");

			// Every option on the same underlying. Each one is filtered below against the target
			// option.
			ObjectListView undList = ServiceLocator.getInstance().getContractsHandler().getChainHandler().getOptionsFor(option.getUnderlying());

			// pick the options closest in time to the one for which we interpolate the volatility
			if ( undList != null )
			{
				// Candidates must match the target on option type, instrument, pricing month code
				// and settings year code.
				Security part = ((Contract) option).getInstrument();
				FutureMonthCode mths = ((Contract) option).getPricing();
				YearCode year = ((Contract) option).getSettings();
				OptionType oType = option.getOptionType();

				ObjectList olsBackward = new ObjectList();
				ObjectList olsForward = new ObjectList();
				ObjectComparator comparer = new MaturityComparator(this);

				// collect ordered options (by maturity), before and after the
				// option being extrapolated.
				for ( int i = 0; i < undList.size(); i++ )
				{
					ContractDetails demLeg = (ContractDetails) undList.get(i);
					OptionType btType = demLeg.getOptionType();
					if ( btType == oType )
					{
						 ContractDetails ctrtLeg = demLeg;
						 Security undLeg = ((Contract) ctrtLeg).getInstrument();
						 if ( undLeg.equals(part) )
						 {
						 	FutureMonthCode mthLeg = ((Contract) ctrtLeg).getPricing();
						 	if ( mthLeg.equals(mths) )
						 	{
							 	YearCode yearLeg = ((Contract) ctrtLeg).getSettings();
								if ( yearLeg.equals(year) )
								{
									// Options whose timestamp equals the target's, including the
									// target itself, go into neither list.
									if ( ctrtLeg.getTimestamp() < option.getTimestamp() )
									{
										olsBackward.add(ctrtLeg);
									}	// if
									else if ( ctrtLeg.getTimestamp() > option.getTimestamp() )
									{
										olsForward.add(ctrtLeg);
									}	// else if
								}	// if
							}	// if
						 }	// if
					}	// if
				}	// for

				// order the 2 sets on the ascending maturity
				if ( (olsBackward.size() == 0) && (olsForward.size() == 0))
				{
					// cannot extrapolate the volatility for that option
					result = Double.NaN;
				}	// if
				else if ( olsBackward.size() == 0 )
				{
					// Only later options exist. Sorted ascending, the scan starts at the nearest
					// one.
					Sorter.sort(olsForward, comparer);
					ObjectList samples = new ObjectList(2);
					collectForwardPoints(olsForward.getView(), samples, greeks, underlyingPrice, tte, rci);
					if (samples.size() >= 2)
					{
						result = interpolate((InterpolationPoint) samples.first(), (InterpolationPoint) samples.last(), option);
					}	// if
					samples.release();
				}	// else if
				else if ( olsForward.size() == 0 )
				{
					// Only earlier options exist. Sorted ascending, the backward scan starts at
					// the end, which is the nearest one.
					Sorter.sort(olsBackward, comparer);
					ObjectList samples = new ObjectList(2);
					collectBackwardPoints(olsBackward.getView(), samples, greeks, underlyingPrice, tte, rci);
					if (samples.size() >= 2)
					{
						result = interpolate((InterpolationPoint) samples.first(), (InterpolationPoint) samples.last(), option);
					}	// if
					samples.release();
				}	// if
				else
				{
					Sorter.sort(olsBackward, comparer);
					Sorter.sort(olsForward, comparer);

					// collect usable points before and after option being interpolated
					ObjectList backSamples = new ObjectList(2);
					collectBackwardPoints(olsBackward.getView(), backSamples, greeks, underlyingPrice, tte, rci);

					ObjectList fwdSamples = new ObjectList(2);
					collectForwardPoints(olsForward.getView(), fwdSamples, greeks, underlyingPrice, tte, rci);
					// When one side is empty here, the other side holds two points, because the
					// total is at least two.
					if (backSamples.size() + fwdSamples.size() >= 2)
					{
						if (backSamples.size() == 0)
						{
							result = interpolate((InterpolationPoint) fwdSamples.first(), (InterpolationPoint) fwdSamples.last(), option);
						}
						else if (fwdSamples.size() == 0)
						{
							result = interpolate((InterpolationPoint) backSamples.first(), (InterpolationPoint) backSamples.last(), option);
						}	// if
						else
						{
							// When both sides have points, the first collected earlier point is
							// paired with the first collected later point.
							result = interpolate((InterpolationPoint) backSamples.first(), (InterpolationPoint) fwdSamples.first(), option);
						}	// else
					}	// if
					backSamples.release();
					fwdSamples.release();
				}	// else

				// free resources
				olsBackward.release();
				olsForward.release();
			}	// if
		}	// try
		catch ( Throwable ex )
		{
			// On failure the result stays NaN. The log entries above already hold the target
			// option.
			ErrorReporter.report(ex, getClass(), "RFQ - MM: interpolate volatility for " + option);
		}	// catch

		return result;
	}	// extrapolateVolatility


	/**
	 * Compute the volatility for an option from its market price.
	 * @param greeks the calculator
	 * @param option the option to be processed
	 * @param underlyingPrice the underlying price
	 * @param dte the time to expiry
	 * @param rci the rate
	 * @return the option volatility, <code>NaN</code> on failure
	 */
	private double priceWithVolatility ( OptionGreeks greeks, ContractDetails option,
	                                     double underlyingPrice, double dte, double rci )
	{
		// The candidate is solved with the target's underlying price, expiry and rate. Only its
		// own quote, strike and type come from the candidate.
		QuoteModel optionQuote = getQuote((Contract) option, BidAskMode.NO_BID_ASK);

		if (optionQuote == null)
		{
			return Double.NaN;
		}	// if

		// put / call?
		boolean isPut = (option.getOptionType() == OptionType.P);

		// get option strike
		double strike = OptionValuator.priceOption(option);

		// get the formats
		char undFmt = PriceConverter.getPriceFormatChar(optionQuote.getUnderlying());
		char optFmt = option.getCode();

		double dResult = Double.NaN;

		// retrieve the prices for the option
		double optionLast = Double.NaN;		// either normal or closing price depending on trading flag
		double optionLS = Double.NaN;
		double optionPrice = Double.NaN;	// either LAST trade or SETTLEMENT price depending on user pref

		// retrieve the prices for the option en the base of the trading flag
		if (optionQuote.isTrading())
		{
			optionLast = optionQuote.getValueFor("ps");
			optionLS = optionQuote.getValueFor("ls");
		}	// if
		else
		{
			optionLast = optionQuote.getValueFor("st");
			optionLS = optionQuote.getValueFor("st");
		}	// else

		// if there is no LS (last trade): fallback to the (normal or closing) 'last' price
		if (!optionQuote.isNumber(optionLS))
		{
			optionLS = optionLast;
		}	// if

		// retrieve the option price based on user preference
		optionPrice = (this.settings.getPriceSource() == PriceSource2.USE_LAST_TRADE) ? optionLS : optionLast;

		// compute the volatility
		dResult = greeks.calculateFairValue(isPut, strike, optionPrice, underlyingPrice, undFmt, optFmt, dte, rci);
		return dResult;
	}	// priceWithVolatility


	/**
	 * Collect the next 2 points for the interpolation.
	 * @param options the list of options
	 * @param points the list receiving the points
	 * @param greeks the calculator
	 * @param underlyingPrice the underlying price
	 * @param dte the time to expiry
	 * @param rci the rate
	 */
	private void collectForwardPoints ( ObjectListView options, ObjectList points,
	                                    OptionGreeks greeks, double underlyingPrice, double dte, double rci )
	{
		ContractDetails option;

		// scan forwards
		int numFailures = 0;
		// The scan stops after two points or five NaN results. Failures are counted in total, not
		// consecutively.
		for (int i = 0; (i < options.size()) && (numFailures < 5); i++)
		{
			option = (ContractDetails) options.get(i);

			double dValue = priceWithVolatility(greeks, option, underlyingPrice, dte, rci);
			if (Double.isNaN(dValue))
			{
				numFailures++;
			}
			else
			{
				// This list is sorted by ascending maturity, so points are collected
				// nearest-first.
				points.add(new InterpolationPoint(this, option, dValue));
				if (points.size() == 2)
				{
					break;
				}	// if
			}	// else
		}	// for
	}	// collectForwardPoints


	/**
	 * Collect the next 2 points for the interpolation.
	 * @param options the list of options
	 * @param points the list receiving the points
	 * @param greeks the calculator
	 * @param underlyingPrice the underlying price
	 * @param dte the time to expiry
	 * @param rci the rate
	 */
	private void collectBackwardPoints ( ObjectListView options, ObjectList points,
	                                     OptionGreeks greeks, double underlyingPrice, double dte, double rci )
	{
		ContractDetails option;

		// scan backwards
		int numFailures = 0;
		// This scans from the end of an ascending list, so the earliest-collected point is the one
		// nearest the target.
		for (int i = options.size() - 1; (i >= 0) && (numFailures < 5); i--)
		{
			option = (ContractDetails) options.get(i);

			double dValue = priceWithVolatility(greeks, option, underlyingPrice, dte, rci);
			if (Double.isNaN(dValue))
			{
				numFailures++;
			}
			else
			{
				points.add(new InterpolationPoint(this, option, dValue));
				if (points.size() == 2)
				{
					break;
				}	// if
			}	// else
		}	// for
	}	// collectBackwardPoints


	/**
	 * Use a linear interpolation algorithm to estimate the option volatility
	 * basing on 2 points.
	 * @return the interpolated value
	 */
	private double interpolate ( InterpolationPoint component0, InterpolationPoint component1,
	                             ContractDetails component2 )
	{
		// The x axis is the value from OptionValuator.priceOption(), which computeValue() uses as
		// the strike. Example: p0=100, v0=0.20, p1=110, v1=0.30 and p2=105 give 0.25. A p2 outside
		// [p0, p1] is extrapolated.
		double p0 = OptionValuator.priceOption(component0.getOption());
		double p1 = OptionValuator.priceOption(component1.getOption());
		double p2 = OptionValuator.priceOption(component2);

		double v0 = component0.getValue();
		double v1 = component1.getValue();

		double result = Double.NaN;

		// Equal x values would divide by zero, so NaN is returned instead.
		if ( Double.compare(p0, p1) != 0 )
		{
			result = v0 + (p2 - p0) * (v1 - v0) / (p1 - p0);
		}	// if

		return result;
	}	// interpolate


	/*
	 * Provide the cache contents.
	 * @return a <code>StrategyTooltip</code> instance which stores data on the
	 * most recent calculation for option's strategy.
	 */
	public Describable getCache ()
	{
		// The live cache instance is returned. It is replaced on every computation and released
		// with this computer.
		return this.cache;
	}	// getCache

}	// TheoreticalComputer
