package CVS.volatility;

import CVS.CVSApplication;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.quotes.PricingModelSource;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionModel;
import CVS.G.greeks.PricingModel;

/**
 * Singleton options pricing engine. It resolves option and underlying prices
 * from quote data, determines days to expiry, risk-free rate, Greeks model,
 * deviation and volatility, and fills a grid of prices and Greeks for each
 * tick offset and barrier direction.
 *
 * <p>The internal collaborators are created lazily on first use. A
 * {@link ShutdownListener} is registered with {@link CVSApplication} so
 * that the engine releases its resources when the application status
 * changes to 2.</p>
 *
 * @see DeviationCache
 * @see OptionsMonitor
 * @see UnderlyingEstimator
 * @see SettlementEstimator
 * @see VolatilityEstimator
 */
public class PricingEngine {

	/** Listener that releases this engine on application status 2. */
	private ShutdownListener listener;

	/** Estimates underlying bid and ask prices. */
	private UnderlyingEstimator underlyingEstimator;

	/** Estimates settlement prices when the option quote has none. */
	private SettlementEstimator settlementEstimator;

	/** Estimates implied volatility. */
	private VolatilityEstimator volatilityEstimator;

	/** Provides quote data for instruments. */
	private QuoteSession quoteHandler;

	/** Provides the deviation used as step between grid ticks. */
	private DeviationCache deviationCache;

	/** Monitors quotes; shared by the estimators. */
	private OptionsMonitor optionsMonitor;

	/** Pool of Greeks computation models. */
	private GreeksComputerPool greeksGreeksComputerPool;

	/** Whether {@link #initialize()} has completed. */
	private boolean isInitialized = false;

	/** Whether the engine has been released. */
	private boolean isReleased = false;

	/**
	 * Depth counter tracking the number of in-progress public
	 * computation calls. Currently incremented and decremented but
	 * not used to control behavior.
	 */
	private int computeReference;

	/** The singleton instance. */
	private static volatile PricingEngine singletonHolder = null;

	/**
	 * Gets the singleton instance of this class, created lazily with
	 * double-checked locking.
	 * 
	 * @return the singleton instance of this class.
	 */
	public static PricingEngine getInstance() {
		// The field is volatile, so a thread that reads a non-null instance also sees it fully
		// built. The second check inside the lock stops two threads that both passed the first
		// check from each creating one.
		if (singletonHolder == null) {
			synchronized (PricingEngine.class) {
				if (singletonHolder == null) {
					singletonHolder = new PricingEngine();
				}
			}
		}
		return singletonHolder;
	}

	/*
	 * Constructor to prevent instantiation.
	 */
	private PricingEngine() {
	}

	/*
	 * Creates the internal collaborators and registers the shutdown
	 * listener. Synchronized so that only one thread performs
	 * initialization.
	 */
	private synchronized void initialize() {
		// Callers test isInitialized without the lock, so two threads can both get here; the
		// second to enter finds the flag set and returns.
		if (isInitialized) {
			return;
		}
		/*
		 * Initializing again after a release clears the released state.
		 */
		isReleased = false;
		// The quote session is built first because the monitor and all three estimators take it,
		// and the monitor comes before the estimators, which share it.
		this.quoteHandler = new QuoteSession("OPC", BidAskMode.TOP_BID_ASK);
		this.deviationCache = new DeviationCache();
		this.optionsMonitor = new OptionsMonitor(quoteHandler);
		this.underlyingEstimator = new UnderlyingEstimator(quoteHandler,
				optionsMonitor);
		this.settlementEstimator = new SettlementEstimator(quoteHandler,
				optionsMonitor);
		this.volatilityEstimator = new VolatilityEstimator(quoteHandler,
				optionsMonitor);
		this.greeksGreeksComputerPool = new GreeksComputerPool();

		/*
		 * Register with the application so that the engine is released
		 * on shutdown.
		 */
		this.listener = new ShutdownListener(this);
		CVSApplication.getInstance().addListener(listener);
		isInitialized = true;
	}

	/*
	 * Called by the shutdown listener. Marks the engine as released,
	 * unregisters the listener and releases all collaborators.
	 */
	final synchronized void release() {
		if (isReleased) {
			return;
		}

		/*
		 * Mark engine as released before releasing its resources.
		 */
		isReleased = true;
		// Clearing this makes the next public computation call initialize again, building fresh
		// collaborators and a fresh listener.
		isInitialized = false;

		CVSApplication.getInstance().removeListener(listener);
		this.listener = null;

		// Collaborators are released in reverse order of creation, so the quote session the others
		// were built on goes last.
		this.greeksGreeksComputerPool.release();
		this.volatilityEstimator.release();
		this.settlementEstimator.release();
		this.underlyingEstimator.release();
		this.optionsMonitor.release();
		this.deviationCache.release();
		this.quoteHandler.release();
	}

	/**
	 * Computes the theoretical price of an option for the given side.
	 * 
	 * @param option
	 *            the option for which to compute the price.
	 * @param priceSide
	 *            the side for which to compute the price, BID or ASK.
	 * @param quoteData
	 *            optional state that receives the data used in the
	 *            computation; may be <code>null</code>.
	 * @return the computed price, or NaN when the engine is released,
	 *         the option is <code>null</code>, the side is neither BID
	 *         nor ASK, or the computation fails.
	 */
	public double computePrice(ContractDetails option, PriceSide priceSide,
			EstimationState quoteData) {
		return computePrice(option, priceSide, null, quoteData);
	}

	/**
	 * Same as the three-argument form, with params supplying the smile flag, the volatility source
	 * and the underlying price source; null params means smile off and no sources.
	 */
	public double computePrice(ContractDetails option, PriceSide priceSide,
			TestOptions params, EstimationState quoteData) {
		double price = Double.NaN;

		/*
		 * If the engine has been released, we do not do anything and return
		 * immediately.
		 */
		if (isReleased) {
			// This check comes before lazy initialization, so this method never rebuilds a
			// released engine; compute instead stops only while the application status is 2 or 0.
			return price;
		}

		if (option == null) {
			return price;
		}

		// PriceSide has only BID and ASK, so this rejects only a null side.
		if (priceSide != PriceSide.BID && priceSide != PriceSide.ASK) {
			return price;
		}

		/* Lazy initialize engine field variables */
		if (!isInitialized) {
			initialize();
		}

		/* Track in-progress public calls */
		computeReference++;

		// Any failure inside is reported and swallowed; the method then returns whatever price
		// holds, NaN unless the model already priced.
		try {
			/* Get risk free rate */
			double riskFree = computeRiskFreeRate(option);
			int days = computeDays(option);

			/* Set request side */
			Side requestSide = null;
			// BID maps to BUY and ASK to SELL; this side then picks the underlying quote column
			// and the recorded price type.
			if (priceSide == PriceSide.BID) {
				requestSide = Side.BUY;
			} else if (priceSide == PriceSide.ASK) {
				requestSide = Side.SELL;
			}
			/* Get model for the derivatives */
			PricingModel seriesValue = resolveGreeksModel(option);
			OptionModel model = greeksGreeksComputerPool
					.acquireComputer(seriesValue);
			try {

			/* Debug context */
			StandardLogSink logSink = new StandardLogSink();
			DebugContext debugContext = new DebugContext(
					option.getUnderlying().getPriceSymbol(),
					((Contract) option).getPriceSymbol(), logSink);

			/* Compute the actual implied volatility of the option */
			VolSamplePoint vol = new VolSamplePoint(riskFree, model, days);
			double volatility;
			try {
			boolean useSmile = (params != null) ? params.isSmileEnabled() : false;
			QuoteSource volSource = (params != null) ? params
					.getVolSurface() : null;
			volatility = volatilityEstimator.estimateWithMethod(option, vol,
					useSmile, volSource, quoteData, debugContext);
			} finally {
			vol.release();
			debugContext.release();
			logSink.release();
			}

			/* Compute theoretical price */
			OptionType optionType = option.getOptionType();
			double date = computeRate(option);
			double underlyingPrice = computeUnderlyingQuote(option,
					requestSide, params, null, null);

			if (quoteData != null) {
				Statistics list = quoteData.getUnderlyingList();
				applyQuote(option.getUnderlying(), list);
				list = quoteData.getOptionList();
				applyQuote((Contract) option, list);
			}

			// A NaN volatility skips the model, leaving price NaN. Time is days over 365, e.g. 30
			// days gives about 0.0822 years; days is 0 only when the option has no quote.
			if (!Double.isNaN(volatility)) {
				price = model.price(optionType, underlyingPrice, date,
						(double) days / (double) 365, riskFree, volatility);
			}

			/* Store the data used in the computation */
			if (quoteData != null) {
				PriceType priceType = (requestSide == Side.BUY) ? PriceType.BID
						: PriceType.ASK;

				quoteData.setCount(days);
				quoteData.setSpread(riskFree);
				quoteData.setDateRule(seriesValue);
				quoteData.setQuote(option.getUnderlying());
				quoteData.setSecondaryVolatility(underlyingPrice);
				quoteData.setSecondaryPriceType(priceType);
				quoteData.setReferenceQuote(option);
				quoteData.setComputedVolatility(price);
				quoteData.setPriceType(priceType);
			}
			} finally {
				greeksGreeksComputerPool.releaseComputer(model);
			}
		}

		catch (Throwable t) {
			ErrorReporter.report(
					t,
					getClass(),
					"OPC - compute price for " + option + ", " + priceSide);
		}

		computeReference--;
		return price;
	}

	/**
	 * Resolves a bid or ask price for a contract through the underlying estimator, then through
	 * the contract's own quote. There is no released check, so a released engine is initialized
	 * again here.
	 */
	public double computeQuotePrice(Contract addOption, PriceSide priceSide,
			TestOptions params, PricingContext quoteData) {
		double price = Double.NaN;

		/* Lazy initialize engine field variables */
		if (!isInitialized) {
			initialize();
		}

		computeReference++;

		try {
			/* Calculate underlying price */
			UnderlyingEstimator estimator = underlyingEstimator;

			if (estimator != null) {
				CVS.volatility.PricingModel model = (params != null) ? params.getPriceSource() : null;

				if (priceSide == PriceSide.BID)
					price = estimator.estimateUnderlyingBd(addOption,
							model, quoteData, null);
				else if (priceSide == PriceSide.ASK)
					price = estimator.estimateUnderlyingAk(addOption,
							model, quoteData, null);

				// Fallback order when the estimator gives NaN: the "bd" or "ak" field for the
				// side, then "ls" while trading or "st" otherwise, then "ps".
				if (Double.isNaN(price)) {
					QuoteModel quote = getQuote(addOption);

					if (quote != null) {
						if (priceSide == PriceSide.BID)
							price = quote.getValueFor("bd");
						else if (priceSide == PriceSide.ASK)
							price = quote.getValueFor("ak");

						if (!quote.isNumber(price)) {
							if (quote.isTrading())
								price = quote.getValueFor("ls");
							else
								price = quote.getValueFor("st");

							if (!quote.isNumber(price))
								price = quote.getValueFor("ps");
						}
					}
				}
			}

			// Runs even when no price was found, so the statistics receive the current quote
			// whenever one exists.
			if (quoteData != null)
				applyQuote(addOption, quoteData.getStatistics());
		}

		catch (Throwable t) {
			ErrorReporter.report(
					t,
					getClass(),
					"OPC - compute price for " + addOption + ", " + priceSide);
		}

		computeReference--;

		return price;
	}

	/**
	 * Computes the option price, underlying price, volatility and the grid
	 * of prices and Greeks for the given request with default computation
	 * parameters.
	 * 
	 * @param requestParams
	 *            pricing request containing grid size, side, option,
	 *            volatility bump and barrier.
	 * @return the pricing result.
	 * 
	 * @see PricingResult
	 */
	public PricingResult compute(PricingRequest2 requestParams) {
		return compute(requestParams, new TestOptions());
	}

	/**
	 * Steps run in dependency order: the volatility needs the option and underlying prices, rate,
	 * days and model, and the grid needs the volatility and deviation. Failures are reported and
	 * swallowed.
	 */
	public PricingResult compute(PricingRequest2 requestParams,
			TestOptions computationParams) {
		// Created before any check, so even an early return yields 3 rows and 2N+1 columns, e.g.
		// grid size 5 gives 11 columns.
		PricingResult result = new PricingResult(requestParams.getGridSize());

		/*
		 * If the engine has been released and the application status is
		 * 2 or 0, return the empty result.
		 */
		if (isReleased) {
			// Under any other status a released engine keeps going and is initialized again below.
			final byte state = CVSApplication.getInstance().getStatus();

			if (state == 2 || state == 0) {
				return result;
			}
		}

		/* Lazy initialize engine field variables */
		if (!isInitialized) {
			initialize();
		}

		/* Set up log */
		ForwardingLogSink logSink = new ForwardingLogSink(result);
		DebugContext debugContext = new DebugContext(requestParams, logSink);

		TimingRecorder timeWatch = new TimingRecorder();

		/* Track in-progress public calls */
		computeReference++;

		try {
			/* Set option price */
			timeWatch.startSegment("Determine Option Price");
			double optionPrice = computeOptionQuote(requestParams.getOption(),
					requestParams.getSide(), result, debugContext);

			result.setOptionPrice(optionPrice);
			timeWatch.endSegment();

			/* Set underlying price */
			timeWatch.startSegment("Determine Underlying Price");
			double underlyingPrice = computeUnderlyingQuote(
					requestParams.getOption(), requestParams.getSide(),
					computationParams, result, debugContext);

			result.setUnderlyingPrice(underlyingPrice);
			timeWatch.endSegment();

			/* Contract value passed to the model */
			double date = computeRate(requestParams.getOption());

			/* Set days to maturity */
			int days = computeDays(requestParams.getOption());

			result.setDaysToExpiry(days);

			/* Set risk-free rate */
			timeWatch.startSegment("Determine ROI");

			double roi = computeRiskFreeRate(requestParams.getOption());

			result.setRate(roi);
			timeWatch.endSegment();

			/* Get pricing models */
			timeWatch.startSegment("Determine Greeks Model");
			PricingModel greeksModel = resolveGreeksModel(requestParams
					.getOption());
			OptionModel model = greeksGreeksComputerPool
					.acquireComputer(greeksModel);
			try {

			result.setGreeksModel(greeksModel);
			timeWatch.endSegment();

			/* Set deviation value */
			timeWatch.startSegment("Determine Deviation Price");
			double deviation = computeDeviation(requestParams);

			result.setDeviation(deviation);
			timeWatch.endSegment();

			/* Calculate implied standard deviation */
			timeWatch.startSegment("Compute Volatility");
			double vol = computeVolatility(date, optionPrice, underlyingPrice,
					roi, model, days, requestParams, computationParams, result,
					debugContext);

			result.setVolatility(vol);
			timeWatch.endSegment();

			// With a NaN volatility the grid is left unfilled, so every cell reads 0.0, and no
			// spread is set.
			if (!Double.isNaN(vol)) {
				/* Calculate volatility range */
				VolatilityValue spread = requestParams.getBump();

				// The bump is in hundredths. In PERCENT units it scales with the volatility: bump
				// 10 with volatility 0.25 gives 0.025, so the legs use 0.275 and 0.225.
				double offset = spread.getValue() / 100.0;
				if (spread.getUnit() == VolatilityUnit.PERCENT)
					offset *= vol;

				double upperVol = vol + offset;
				double lowerVol = vol - offset;

				result.setSpread(offset);

				/* Calculate pricing model for each underlying price */

				TrendDirection barrier = requestParams.getBarrier();

				timeWatch.startSegment("Compute Greek Values");

				TickOffset[] ticks = TickOffset.valuesForRange(requestParams
						.getGridSize());

				for (int i = 0; i < ticks.length; i++) {
					TickOffset tick = ticks[i];
					// Each tick moves the underlying by whole deviations, e.g. price 100,
					// deviation 0.5 and tick -2 give 99.
					double underlyingValue = underlyingPrice + tick.getValue()
							* deviation;

					/* Regular Greeks */
					if (barrier == TrendDirection.NONE || barrier == null) {
						fillGreek(TrendDirection.NONE, tick, date, underlyingValue,
								vol, roi, model, (double) days / (double) 365,
								requestParams, result);
					}

					/* Ascending Greeks */
					if (barrier == TrendDirection.UPWARD || barrier == null) {
						fillGreek(TrendDirection.UPWARD, tick, date,
								underlyingValue, upperVol, roi, model,
								(double) days / (double) 365, requestParams, result);
					}

					/* Descending Greeks */
					if (barrier == TrendDirection.DOWNWARD || barrier == null) {
						fillGreek(TrendDirection.DOWNWARD, tick, date,
								underlyingValue, lowerVol, roi, model,
								(double) days / (double) 365, requestParams, result);
					}
				}

				timeWatch.endSegment();
			}

			/* Assign settlement price */
			Candle quoteData = result.getOptionGreeks();

			// The settlement estimate is tried only when getHigh is NaN; the other six candle
			// values are passed back unchanged, so only the last update argument changes.
			if (Double.isNaN(quoteData.getHigh())) {
				double value = settlementEstimator.estimateSettlement(
						requestParams.getOption(), result.getDetails(),
						debugContext);

				if (!Double.isNaN(value)) {
					quoteData.update(quoteData.getOpen(),
							quoteData.getStartTime(), quoteData.getClose(),
							quoteData.getEndTime(), quoteData.getLow(),
							quoteData.getVolume(), value);
				}
			}

			} finally {
			/* Dispose model */
			greeksGreeksComputerPool.releaseComputer(model);
			}
		}

		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPC - compute for "
					+ requestParams);
		}

		computeReference--;

		/* Prepare logging */
		if (debugContext.isEnabled())
			debugContext.logHeader("Computation Report");

		timeWatch.report(debugContext);
		debugContext.release();
		logSink.release();

		return result;
	}

	/*
	 * Fills in the price and Greek values for a given trend and tick offset
	 * from the current underlying price.
	 */
	private void fillGreek(TrendDirection trend, TickOffset strike,
			double timeToExpiry, double quotePrice, double volatility,
			double riskFree, OptionModel model, double date,
			PricingRequest2 request, PricingResult result) {
		// compute passes the computeRate value as timeToExpiry and days over 365 as date; both
		// reach the model in the same positions computePrice uses.
		OptionType optionType = request.getOption().getOptionType();

		double priceValue = model.price(optionType, quotePrice, timeToExpiry,
				date, riskFree, volatility);
		double deltaValue = model.delta(optionType, quotePrice, timeToExpiry,
				date, riskFree, volatility);
		double gammaValue = model.gamma(optionType, quotePrice, timeToExpiry,
				date, riskFree, volatility);
		double vegaValue = model.vega(optionType, quotePrice, timeToExpiry,
				date, riskFree, volatility);
		double thetaValue = model.theta(optionType, quotePrice, timeToExpiry,
				date, riskFree, volatility);
		double rhoValue = model.rho(optionType, quotePrice, timeToExpiry, date,
				riskFree, volatility);

		result.setGreeks(trend, strike, priceValue, deltaValue, gammaValue,
				vegaValue, thetaValue, rhoValue);
	}

	/*
	 * Calculates the implied volatility for the given option contract.
	 */
	private double computeVolatility(double rate, double underlyingPrice, double strikePrice,
	                                double riskFree, OptionModel model, int days,
	                                PricingRequest2 requestParams, TestOptions computationParams, PricingResult result,
	                                DebugContext debugContext) {

	    // compute passes the option price as underlyingPrice and the underlying price as
	    // strikePrice. If either is NaN, the volatility is estimated from quotes instead.
	    if (debugContext != null && debugContext.isEnabled()) {
	        debugContext.logHeader("Volatility");
	    }

	    final Side side = requestParams.getSide();
	    final ContractDetails option = requestParams.getOption();
	    final VolSamplePoint vol = new VolSamplePoint(riskFree, model, days);
	    double volatility = Double.NaN;

	    try {
	    if (Double.isNaN(underlyingPrice) || Double.isNaN(strikePrice)) {
	        final EstimationSettings details = (result == null) ? null : result.getDetails();
	        final EstimationState quotePrices = (details == null) ? null : details.getEstimationState();

	        volatility = volatilityEstimator.estimateVolatility(option, vol, quotePrices, debugContext);

	        if (debugContext != null && debugContext.isEnabled()) {
	            debugContext.log("Vol estimated = " + debugContext.formatPriceDefault(volatility * 100d) + "%");
	        }
	    } else {
	        volatility = vol.evaluate(option, underlyingPrice, strikePrice);
	        // computationParams must not be null here. The smile values are only logged; the
	        // returned volatility is always the evaluated one.
	        if (computationParams.isSmileEnabled())
			{
				final EstimationSettings details = (result == null) ? null : result.getDetails();
				final EstimationState quotePrices = (details == null) ? null : details.getEstimationState();

				final double volPlus = volatilityEstimator.regularVolatility(option, vol, quotePrices, debugContext);
				final double volDifferential = volatilityEstimator.differentialVolatility(option, vol, quotePrices, debugContext);
				final double volInterpolation = volatilityEstimator.interpolatedVolatility(option, vol, quotePrices, debugContext);

				if (debugContext != null && debugContext.isEnabled()) {
					debugContext.log("Vol computed     = " + debugContext.formatPriceDefault(volatility * 100d) + "%");
					debugContext.log("Vol diff to ATM  = " + debugContext.formatPriceDefault(volPlus * 100d) + "%");
					debugContext.log("Vol diff to CLS  = " + debugContext.formatPriceDefault(volDifferential * 100d) + "%");
					debugContext.log("Vol interpolated = " + debugContext.formatPriceDefault(volInterpolation * 100d) + "%");
				}
			}
	    }

	    } finally {
	    vol.release();
	    }
	    return volatility;
	}


	/*
	 * Converts the contract's code and timestamp into the value passed to
	 * the model after the underlying price.
	 */
	private double computeRate(ContractDetails op) {
		return PriceCodec.valueFromLong(op.getCode(),
				op.getTimestamp());
	}

	/*
	 * Computes the deviation ticks in the underlying price for the given
	 * pricing request.
	 */
	private double computeDeviation(PricingRequest2 params) {
		Contract instrument = params.getOption().getUnderlying();

		return deviationCache.getDeviation(instrument);
	}

	/*
	 * Applies the quote data for the given option or underlying instrument.
	 */
	private void applyQuote(Contract option, Statistics list) {
		if (option == null)
			return;

		if (list == null)
			return;

		QuoteModel quote = getQuote(option);

		if (quote != null) {
			long bidSize = quote.getRoundedLong("bdsz");
			double bid = quote.getValueFor("bd");
			long askSize = quote.getRoundedLong("aksz");
			double ask = quote.getValueFor("ak");
			long lastSize = quote.getRoundedLong("lssz");

			list.populate(quote.getValueFor("ls"), lastSize, bid, bidSize,
					ask, askSize, quote.getValueFor("st"),
					quote.getValueFor("ps"), quote.isTrading());
		}
	}

	/*
	 * Computes the option price according to the request side and the option contract
	 */
	private double computeOptionQuote(ContractDetails op, Side side,
			PricingResult result, DebugContext debugContext) {
		QuoteModel quote = getQuote((Contract) op);

		if (quote == null)
			return Double.NaN;

		EstimationSettings details = (result == null) ? null : result
				.getDetails();

		long bidSize = quote.getRoundedLong("bdsz");
		double bid = quote.getValueFor("bd");
		long askSize = quote.getRoundedLong("aksz");
		double ask = quote.getValueFor("ak");
		long lastSize = quote.getRoundedLong("lssz");
		double last = quote.getValueFor("ls");
		double close = quote.isTrading() ? quote.getValueFor("ps") : quote
				.getValueFor("st");

		/* Update result */
		if (result != null)
			result.getOptionGreeks().update(last, lastSize, bid,
					bidSize, ask, askSize, close);

		// A contract not trading is priced from Volatilities.stValue whatever the side, and that
		// value is returned even when not a number; the id is recorded only when it is.
		if (!quote.isTrading()) {
			final double value = Volatilities.stValue(quote);

			if (quote.isNumber(value)) {
				/* Set option price identifier */
				if (details != null)
					details.setValue(SettingKey.OPTION_PRICE_ID, "ST");
			}

			return value;
		}

		/* Get option price */
		double price = Volatilities.priceFor(side, quote);

		if (quote.isNumber(price)) {
			/* Determine price */
			String column = Volatilities.priceFieldName(side, quote);

			if (column == "bd") {
				if (details != null)
					details.setValue(SettingKey.OPTION_PRICE_ID, "BD");
			} else if (column == "ak") {
				if (details != null)
					details.setValue(SettingKey.OPTION_PRICE_ID, "AK");
			}
		}

		return price;
	}

	/*
	 * Computes the underlying price according to the request side and the underlying contract
	 * of the specified option.
	 */
	private double computeUnderlyingQuote(ContractDetails op, Side side,
			TestOptions params, PricingResult result, DebugContext debugContext) {

		Contract underlying = op.getUnderlying();
		QuoteModel quote = getQuote(underlying);

		if (quote == null) {
			return Double.NaN;
		}

		long bidSize = quote.getRoundedLong("bdsz");
		double bid = quote.getValueFor("bd");
		long askSize = quote.getRoundedLong("aksz");
		double ask = quote.getValueFor("ak");
		long lastSize = quote.getRoundedLong("lssz");
		double last = quote.getValueFor("ls");
		double close = quote.isTrading() ? quote.getValueFor("ps") : quote
				.getValueFor("st");

		// Update result
		if (result != null)
			result.getUnderlyingGreeks().update(last, lastSize, bid,
					bidSize, ask, askSize, close);

		/* Get underlying price */
		EstimationSettings details = (result == null) ? null
				: result.getDetails();
		PricingContext extras = (details == null) ? null : details
				.getQuoteData();
		String column = null;

		// A BUY call uses "bd" and a BUY of any other type "ak"; a SELL call uses "ak" and any
		// other "bd". A null side follows the SELL branch. A contract not trading always uses
		// "st".
		if (quote.isTrading()) {
			if (side == Side.BUY) {
				if (op.getOptionType() == OptionType.C) {
					column = "bd";

					if (details != null)
						details.setValue(SettingKey.UNDERLYING_PRICE_ID, "BD");
				} else {
					column = "ak";

					if (details != null)
						details.setValue(SettingKey.UNDERLYING_PRICE_ID, "AK");
				}
			} else {
				if (op.getOptionType() == OptionType.C) {
					column = "ak";

					if (details != null)
						details.setValue(SettingKey.UNDERLYING_PRICE_ID, "AK");
				} else {
					column = "bd";

					if (details != null)
						details.setValue(SettingKey.UNDERLYING_PRICE_ID, "BD");
				}
			}
		} else {
			column = "st";

			if (details != null)
				details.setValue(SettingKey.UNDERLYING_PRICE_ID, "ST");
		}

		double price = quote.getValueFor(column);

		// The estimator is tried only for "bd" or "ak"; a non-numeric "st" goes straight to the
		// fallback below.
		if (!quote.isNumber(price)) {
			CVS.volatility.PricingModel seriesValue = (params != null) ? params.getPriceSource()
					: null;

			if (column == "bd")
				price = underlyingEstimator.estimateUnderlyingBd(
						underlying, seriesValue, extras, debugContext);
			else if (column == "ak")
				price = underlyingEstimator.estimateUnderlyingAk(
						underlying, seriesValue, extras, debugContext);
		}

		// The write-back pass runs whenever requested, even if the quote already gave a price.
		if ((params != null) && params.isWriteBack()) {
			if (column == "bd")
				underlyingEstimator.estimateUnderlyingBdAll(
						underlying, extras, debugContext);
			else if (column == "ak")
				underlyingEstimator.estimateUnderlyingAkAll(
						underlying, extras, debugContext);
		}

		// Last resort: "ls" then "ps" while trading, otherwise "st"; the recorded id is
		// overwritten to name the field finally read.
		if (!quote.isNumber(price)) {
			if (quote.isTrading()) {
				price = quote.getValueFor("ls");

				if (details != null)
					details.setValue(SettingKey.UNDERLYING_PRICE_ID, "LS");

				if (!quote.isNumber(price)) {
					price = quote.getValueFor("ps");

					if (details != null)
						details.setValue(SettingKey.UNDERLYING_PRICE_ID, "PS");
				}
			} else {
				price = quote.getValueFor("st");

				if (details != null)
					details.setValue(SettingKey.UNDERLYING_PRICE_ID, "ST");
			}
		}

		return price;
	}

	/*
	 * Gets the risk free interest rate of the currency for the specified
	 * option contract, as a decimal.
	 */
	private double computeRiskFreeRate(ContractDetails op) {

		QuoteModel quote = getQuote((Contract) op);

		if (quote == null) {
			return Double.NaN;
		}

		double rate = ServiceLocator.getInstance().getContractsHandler()
				.getPerpetualMapper().getHelper()
				.getRoi(quote.getUnderlying().getCurrency()
						.getCurrency().getCode(), quote.getExpiry());

		// The rate table holds percent, e.g. 4.5 becomes 0.045. It is looked up by the
		// underlying's currency code and the expiry.
		rate /= 100d;
		return rate;
	}

	/*
	 * Gets the pricing model for calculating Greeks
	 */
	private PricingModel resolveGreeksModel(ContractDetails op) {
		PricingModelSource variance = ServiceLocator.getInstance()
				.getContractsHandler().getPerpetualMapper().getParamsOf(op);
		PricingModel seriesValue = null;

		if (variance != null) {
			seriesValue = PricingModel.of(variance.getPricingModel());
		}

		// If no model is available, use Black-Scholes
		if (seriesValue == null)
			seriesValue = PricingModel.BLACK_SCHOLES;

		return seriesValue;
	}

	/*
	 * Gets the number of days to expiry for the specified option contract,
	 * at least 1, or 0 without a quote.
	 */
	private int computeDays(ContractDetails op) {
		int days = 0;
		QuoteModel quote = getQuote((Contract) op);

		if (quote == null) {
			return days;
		}

		days = quote.getSeries().daysToExpiryNow();

		// Clamping keeps time to expiry above zero for a contract at or past expiry: a count of 0
		// becomes 1 day, about 0.00274 years.
		if (days < 1) {
			days = 1;
		}

		return days;
	}

	private QuoteModel getQuote(Contract instr) {
		// Before the first initialize the session is null, and every caller then gets its no-quote
		// value.
		QuoteSession quoteHandler = this.quoteHandler;

		return (quoteHandler == null) ? null : quoteHandler.getQuote(instr);
	}
}
