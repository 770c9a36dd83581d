package CVS.G.greeks;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.collections.ObjectList;
import CVS.contract.OptionType;
import CVS.quotes.PriceConverter;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;

/**
 * Greeks object.<br>
 * Note:<br>
 * - Holds the inputs, the computed greeks and their cached formatted texts.<br>
 * - Besides there is getters for raw VALUES and TEXT VALUES.<br>
 * - Inputs are set with setInputs() (from an option price) or updateGreeks() (from a volatility).<br>
 * - The greek formulas are computed by the pricing model obtained from the ModelRegistry.<br>
 */
public class OptionGreeks {
	private double volatility;					///< Implied volatility
	private double delta, gamma, rho, theta, vega, fairValue, customFairValue;  ///< Computed Greek values
	private double variation;					///< volatilityInput-customFairValue 
	private ObjectList seriesList; 				///< Historical data for Greek parameters
	private String volatilityText, volatilityPercentText, deltaText, gammaText, rhoText, thetaText, vegaText, fairValueText, customVolatilityText, customDaysText, customFairValueText, variationText; ///< Cached text values
	private boolean disposed;					///< If this object has been disposed
	private boolean useCustomVolatility = false;///< If we use an user-defined volatility in the Greeks formula computation
	private boolean pendingFlag = false;
	private boolean plainFormat = true;			///< If fair values are formatted with the format code
	private char formatCode = '4';				///< The chosen price format
	private char styleCode = '4';				///< The chosen style
	/**
	 * textDecimals follows decimals through setDecimals.
	 */
	private int decimals = 2, textDecimals = decimals; ///< Decimals used to format the volatility texts
	private double spotPrice;					///< The spot price used to compute the greeks
	private double daysToExpiry;				///< The days to expiry used for greeks computation
	private double interestRate;				///< The interest used for greeks computation
	private double strikePrice;					///< The strike price used for greeks computation
	private boolean isPut;						///< The option type used for greeks computation
	private double volatilityInput;				///< The option price used for implied volatility computation
	private double customVolatility = Double.NaN;	///< The streaming custom volatility value
	private double customDays = Double.NaN;		///< The streaming custom days value
	private PriceCache priceCache;				///< Cache place for computed model values
	private PricingModel model = null;			///< The pricing model, null until set
	private String label1, label2, label3, label4;///< The optional TAG for each OptionGreek
	private boolean active;						///< If series values are recorded
	private Object lock;						///< Locks this OptionGreek
	private OptionModel pricingModel;			///< The pricing model to compute theoretical prices
	private ObjectList listeners; 				///< List of listeners
	private String symbol; ///< symbol TICKER used to obtain the pricing model
	private boolean dirty = true;				///< Forces the next update to recompute
	
	/**
	 * Constructor
	 */
	public OptionGreeks(final String symbol) {
		resetTexts();
		lock = new Object();
		listeners = new ObjectList(1);
		disposed = false;
		this.symbol = symbol;
		priceCache = null;
		active = false;
		// NaN means "no value" throughout. Texts stay null for NaN or infinite values.
		gamma=rho=theta=vega=delta = Double.NaN;
		customDays = Double.NaN;
		daysToExpiry=Double.NaN;
		customVolatility = Double.NaN;
		spotPrice=volatility=volatilityInput=strikePrice=variation=fairValue=customFairValue=Double.NaN;
	}
	
	/**
	 * Destructor
	 */
	public void dispose() {
		// Calling dispose again does nothing.
		if (disposed)
			return;
		disposed = true;
		if (priceCache != null) {
			priceCache.release();
			priceCache = null;
		}
		listeners.release();
		// Series are disposed but the list is kept.
		if (seriesList != null) {
			for (int i = 0; i < seriesList.size(); i++) {
				((GreekSeries)seriesList.get(i)).dispose();
			}
		}
		if (pricingModel != null) {
			ModelRegistry.getInstance().releaseModel(pricingModel);
		}
	}
	
	/**
	 * Gets or creates the series object of a greek
	 */
	public GreekSeries findSeries(final Greek2 greek) {
		// On first use the list is created holding a series for the requested greek, which the
		// loop below then returns.
		if (seriesList == null) {
			seriesList = new ObjectList(1);
			GreekSeries series = new GreekSeries(greek);
			seriesList.add(series);
		}
		for (int i = 0; i < seriesList.size(); i++) {
			final GreekSeries series = (GreekSeries) seriesList.get(i);
			if (series.getGreek() == greek)
				return series;
		}
		final GreekSeries series = new GreekSeries(greek);
		seriesList.add(series);
		// Returns the series just appended.
		return (GreekSeries) seriesList.last();
	}
	
	/**
	 * Resets history
	 */
	public void clearSeries() {
		if (seriesList != null) {
			// Synchronizes on the list itself, not on lock.
			synchronized(seriesList) {
				for (GreekSeries series : (Iterable<GreekSeries>)seriesList) {
					series.dispose();
				}
				seriesList.clear();
			}
		}
	}
	
	/**
	 * Gets computed implied volatility
	 */
	public double getVolatility() {
		return volatility;
	}
	
	/**
	 * Gets user-defined volatility
	 */
	public double getCustomVolatility() {
		return customVolatility;
	}
	
	/**
	 * Gets computed delta
	 */
   public double getDelta() {
      return delta;
   }
	
	/**
	 * Gets computed gamma
	 */
   public double getGamma() {
      return gamma;
   }
	
	/**
	 * Gets computed rho
	 */
   public double getRho() {
      return rho;
   }
	
	/**
	 * Gets computed theta
	 */
   public double getTheta() {
      return theta;
   }
	
	/**
	 * Gets computed vega
	 */
   public double getVega() {
      return vega;
   }
	
	/**
	 * Gets computed theoretical fair value using model formula
	 */
   public double getFairValue() {
      return fairValue;
   }
	
	/**
	 * Gets computed variation
	 */
   public double getVariation() {
      return variation;
   }
	
	/**
	 * Resets text cached values
	 */
	private void resetTexts() {
		volatilityText = null;
		volatilityPercentText = null;
		customDaysText = null;
		deltaText = null;
		gammaText = null;
		rhoText = null;
		thetaText = null;
		vegaText = null;
		fairValueText = null;
		customFairValueText = null;
		variationText = null;
	}
	
	/**
	 * Get formatted volatility
	 */
	public String getVolatilityText() {
		// The cache is read outside the lock, so two threads may both format. They produce the
		// same text, and resetTexts() clears the cache when the outputs change.
		String text = volatilityText;
		if (text == null && !Double.isNaN(volatility) && !Double.isInfinite(volatility)) {
			synchronized(lock) {
				// Volatility is held as a fraction and shown as a percent. Example with decimals 2
				// and volatility 0.123456: round(1234.56) = 1235, divided by 100 gives 12.35.
				final double n1 = Math.pow(10.0, decimals + 2.0);
				final double n2 = Math.pow(10.0, decimals);
				final double val = Math.round(volatility * n1) / n2;
				text = DoubleStrings.formatDecimal(val, decimals);
				// The "~ " mark is set by an exact double comparison, so a product that differs
				// from the rounded value only in its last bit also gets the mark.
				if (Double.compare(val, volatility * 100.0) != 0)
					text = "~ " + text;
				volatilityText = text;
			}
		}
		return text;
	}
	
	/**
	 * Get formatted volatility as percentage
	 */
	public String getVolatilityPercentText() {
		String text = volatilityPercentText;
		if (text == null && !Double.isNaN(volatility) && !Double.isInfinite(volatility)) {
			synchronized(lock) {
				final double n1 = volatility * 100.0;
				text = String.valueOf(n1);
				// Double.toString switches to E notation below 1e-3 or from 1e7 upward, so such
				// values are written with 15 fixed decimals instead.
				if (text.indexOf('E') >= 0)
					text = DoubleStrings.formatDecimal(n1, 15);
				volatilityPercentText = text;
			}
		}
		return text;
	}

	/**
	 * Get formatted days to expiry
	 */
	public String getDaysToExpiryText() {
		// Whole days, or null when the days are NaN or infinite.
		String text = null;
		if (!Double.isNaN(daysToExpiry) && !Double.isInfinite(daysToExpiry))
			text = DoubleStrings.formatDecimal(daysToExpiry, 0);
		return text;
	}
   
	/**
	 * Get formatted custom days
	 */
   public String getCustomDaysText() {
      // The text is reformatted on every call while custom days are finite. Otherwise the text
      // given to setCustomDays is returned.
      if (!Double.isNaN(customDays) && !Double.isInfinite(customDays))
         customDaysText = DoubleStrings.formatDecimal(customDays, 0);
      return customDaysText;
   }
   
	/**
	 * Get formatted custom volatility
	 */
   public String getCustomVolatilityText() {
      // While the custom volatility is finite this reformats on every call with textDecimals,
      // replacing any text passed to setCustomVolatility.
      String text = customVolatilityText;
      if (!Double.isNaN(customVolatility) && !Double.isInfinite(customVolatility)) {
         synchronized (lock) {
            final double n1 = Math.pow(10.0, textDecimals + 2.0);
            final double n2 = Math.pow(10.0, textDecimals);
            final double val = Math.round(customVolatility * n1) / n2;
            text = DoubleStrings.formatDecimal(val, textDecimals);
            customVolatilityText = text;
         }
      }
      return text;
   }
	
	/**
	 * Peeks formatted volatility, without locking
	 */
	public String peekVolatilityText() {
		// No lock is taken and the cache field is written directly.
		if (volatilityText == null && !Double.isNaN(volatility) && !Double.isInfinite(volatility)) {
			final double n1 = Math.pow(10.0, decimals + 2.0);
			final double n2 = Math.pow(10.0, decimals);
			final double val = Math.round(volatility * n1) / n2;
			volatilityText = DoubleStrings.formatDecimal(val, getDecimals());
			if (Double.compare(val, volatility * 100.0) != 0)
				volatilityText = "~ " + volatilityText;
		}
		return volatilityText;
	}
	
	/**
	 * Gets formatted custom volatility, marked with ~ when rounded
	 */
	public String getCustomVolatilityFormatted() {
		String text = customVolatilityText;
		if (!Double.isNaN(customVolatility) && !Double.isInfinite(customVolatility)) {
			synchronized(lock) {
				final double n1 = Math.pow(10.0, textDecimals + 2.0);
				final double n2 = Math.pow(10.0, textDecimals);
				final double val = Math.round(customVolatility * n1) / n2;
				text = DoubleStrings.formatDecimal(val, textDecimals);		
				if (Double.compare(val, customVolatility * 100.0) != 0)
					text = "~ " + text;
				customVolatilityText = text;
			}
		}
		return text;
	}
	
	/**
	 * Gets formatted delta
	 */
	public String getDeltaText() {
		String text = deltaText;
		if (text == null && !Double.isNaN(delta) && !Double.isInfinite(delta)) {
			synchronized(lock) {
				// String.format uses the default locale, so the decimal separator may be a comma.
				final double val = Math.round(delta * 10000.0) / 10000.0;
				text = String.format("%.4f", val);
				deltaText = text;
			}
		}
		return text;
	}
	
	/**
	 * Gets formatted gamma
	 */
	public String getGammaText() {
		String text = gammaText;
		if (text == null && !Double.isNaN(gamma) && !Double.isInfinite(gamma)) {
			synchronized(lock) {
				final double val = Math.round(gamma * 10000.0) / 10000.0;
				text = String.format("%.4f", val);
				gammaText = text;
			}
		}
		return text;
	}
	
	/**
	 * Gets formatted rho
	 */
	public String getRhoText() {
		String text = rhoText;
		if (text == null && !Double.isNaN(rho) && !Double.isInfinite(rho)) {
			synchronized(lock) {
				final double val = Math.round(rho * 10000.0) / 10000.0;
				text = String.format("%.4f", val);
				rhoText = text;
			}
		}
		return text;
	}
	
	/**
	 * Gets formatted theta
	 */
	public String getThetaText() {
		String text = thetaText;
		if (text == null && !Double.isNaN(theta) && !Double.isInfinite(theta)) {
			synchronized(lock) {
				final double val = Math.round(theta * 10000.0) / 10000.0;
				text = String.format("%.4f", val);
				thetaText = text;
			}
		}
		return text;
	}
	
	/**
	 * Gets formatted vega
	 */
	public String getVegaText() {
		String text = vegaText;
		if (text == null && !Double.isNaN(vega) && !Double.isInfinite(vega)) {
			synchronized(lock) {
				final double val = Math.round(vega * 10000.0) / 10000.0;
				text = String.format("%.4f", val);
				vegaText = text;
			}
		}
		return text;
	}
	
	/**
	 * Get formatted fair value
	 */
	public String getFairValueText() {
		String text = fairValueText;
		if (text == null && !Double.isNaN(fairValue) && !Double.isInfinite(fairValue)) {
			synchronized(lock) {
				final double val = Math.round(fairValue * 10000.0) / 10000.0;
				if (plainFormat) {
					text = PriceConverter.formatValue(val, formatCode);
				} else {
					// String.valueOf of the value rounded to 4 places, with a fixed 4-decimal
					// fallback when it would use E notation.
					text = String.valueOf(val);
					if (text.indexOf('E') >= 0)
						text = DoubleStrings.formatDecimal(val, 4);
				}
				fairValueText = text;
			}
		}
		return text;
	}

	/**
	 * Get formatted user-defined fair value
	 */
	public String getCustomFairValueText() {
		String text = customFairValueText;
		if (text == null && !Double.isNaN(customFairValue) && !Double.isInfinite(customFairValue)) {
			synchronized(lock) {
				final double val = Math.round(customFairValue * 10000.0) / 10000.0;
				if (plainFormat) {
					text = PriceConverter.formatValue(val, formatCode);
				} else {
					text = String.valueOf(val);
					if (text.indexOf('E') >= 0)
						text = DoubleStrings.formatDecimal(val, 4);
				}
				customFairValueText = text;
			}
		}
		return text;
	}

	/**
	 * Get formatted variation
	 */
	public String getVariationText() {
		String text = variationText;
		if (text == null && !Double.isNaN(variation) && !Double.isInfinite(variation)) {
			synchronized(lock) {
				// Rounded to 4 places, with a fixed 4-decimal fallback instead of E notation.
				final double val = Math.round(variation * 10000.0) / 10000.0;
				text = String.valueOf(val);
				if (text.indexOf('E') >= 0) {
					text = DoubleStrings.formatDecimal(val, 4);
				}
				variationText = text;
			}
		}
		return text;
	}
	
	/**
	 * Sets custom volatility value and text
	 */
	public void setCustomVolatility(final double volatility, final String text) {
		// The caller passes a percent, stored as a fraction, e.g. 25 gives 0.25. Passing the same
		// percent again returns early.
		final double val = volatility/100.0;
		if (Double.compare(customVolatility, val) == 0)
			return;
		dirty = true;
		synchronized(lock) {
			customVolatility = val;
			customVolatilityText = text;
			updateGreeks(isPut, spotPrice, this.volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
			updateSeries(findSeries(Greek2.VOLATILITYCUSTOM), customVolatility);
		}
	}
	
	/**
	 * Sets custom days value and text
	 */
	public void setCustomDays(final double days, final String text) {
		if (Double.compare(customDays, days) == 0)
			return;
		// Forces updateGreeks to recompute, since none of the inputs it compares has changed.
		dirty = true;
		synchronized(lock) {
			customDays = days;
			customDaysText = text;
			updateGreeks(isPut, spotPrice, this.volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
		}
	}
	
	
	/**
	 * Sets user-defined volatility
	 */
	public void setCustomVolatility(final double volatility) {
		// This overload takes a fraction, not a percent. It is the only place that notifies
		// listeners.
		if (Double.compare(customVolatility, volatility) == 0)
			return;
		// Forces updateGreeks to recompute, since none of the inputs it compares has changed.
		dirty = true;
		synchronized(lock) {
			this.customVolatility = volatility;
			updateGreeks(isPut, spotPrice, this.volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
			updateSeries(findSeries(Greek2.VOLATILITYCUSTOM), customVolatility);
			notifyListeners();
		}
	}
	
	/**
	 * Gets spot price that has been used for all calculations
	 */
	public double getSpotPrice() {
		return spotPrice;
	}

	/**
	 * Gets option price that has been used for implied volatility calculation
	 */
	public double getVolatilityInput() {
		return volatilityInput;
	}
	
	/**
	 * Gets strike price that has been used for all calculations
	 */
	public double getStrikePrice() {
		return strikePrice;
	}
	
	/**
	 * Gets days to expiry that has been used for all calculations
	 */
	public double getDaysToExpiry() {
		return daysToExpiry;
	}
	
	/**
	 * Gets interest rate used in greeks calculations.
	 */
	public double getInterestRate() {
		return interestRate;
	}

	/**
	 * Gets format code that has been used for formatting
	 */
	public char getFormatCode() {
		return formatCode;
	}
	
	/**
	 * Gets style code
	 */
	public char getStyleCode() {
		return styleCode;
	}
	
	/**
	 * Gets decimals that has been used for formatting
	 */
	public int getDecimals() {
		return decimals;
	}
	
	/**
	 * Gets the model used for all calculations
	 */
	public PricingModel getModel() {
		return model;
	}

	/**
	 * Sets inputs with an option price; computes implied volatility and greeks
	 */
	public void setInputs(final boolean isPut, final double spotPrice, final double volatilityInput, final double strikePrice, final char formatCode, final char styleCode, final double daysToExpiry, final double interestRate) {
		// Without a model the inputs are only stored and the outputs cleared, so setModel can
		// later compute from them through this method.
		if (model == null) {
			clearGreeks();
			this.isPut = isPut;
			this.spotPrice = spotPrice;
			this.strikePrice = strikePrice;
			this.daysToExpiry = daysToExpiry;
			this.interestRate = interestRate;
			this.volatilityInput = volatilityInput;
			this.formatCode = formatCode;
			this.styleCode = styleCode;
			return;
		}
		// Skip the work when nothing changed and no caller forced it with dirty. Double.compare
		// treats NaN as equal to NaN, so inputs that stay NaN count as unchanged.
		if (!dirty && isPut == this.isPut && formatCode == this.formatCode && styleCode == this.styleCode && Double.compare(strikePrice, this.strikePrice) == 0 && Double.compare(spotPrice, this.spotPrice) == 0 && Double.compare(volatilityInput, this.volatilityInput) == 0 && Double.compare(daysToExpiry, this.daysToExpiry) == 0 && Double.compare(interestRate, this.interestRate) == 0)
			return;
		dirty = false;
		this.isPut = isPut;
		this.spotPrice = spotPrice;
		this.strikePrice = strikePrice;
		this.daysToExpiry = daysToExpiry;
		this.interestRate = interestRate;
		this.volatilityInput = volatilityInput;
		this.formatCode = formatCode;
		this.styleCode = styleCode;
		if (pricingModel == null)
			pricingModel = ModelRegistry.getInstance().getModel(model, symbol);
		synchronized(lock) {
			OptionType optionType=OptionType.C;
			if (isPut)
				optionType=OptionType.P;
			// The rate is in percent here as well and divided by 100 before reaching the model.
			volatility= pricingModel.getImpliedVolatility(optionType, spotPrice, volatilityInput, strikePrice, this.interestRate/100, daysToExpiry);
			// If the model returns NaN for the implied volatility, computeGreeks clears every
			// output.
			computeGreeks(isPut, spotPrice, volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
			updateSeries(findSeries(Greek2.VOLATILITY), volatility);
		}
	}
	
	/**
	 * Computes the model value for the given inputs through the price cache; NaN without a model
	 */
	public double calculateFairValue(final boolean isPut,final double spotPrice,final double volatility,final double strike,final char formatCode,final char styleCode,final double daysToExpiry,final double interestRate) {
	   if (model == null)
	      return Double.NaN;
	   double fairValue = Double.NaN;
	   if (priceCache != null) {
	      // The cache is keyed on all inputs plus the model. A NaN result counts as a miss and is
	      // recomputed.
	      fairValue = priceCache.lookup(isPut,spotPrice,volatility,strike,formatCode,styleCode,daysToExpiry,interestRate,model);
	      if (!Double.isNaN(fairValue)) {
	         return fairValue;
	      }
	   }
	   // The registry model is fetched lazily for the current model and symbol, and released in
	   // setModel and dispose.
	   if (pricingModel == null)
	      pricingModel = ModelRegistry.getInstance().getModel(model, symbol);
	   synchronized(lock) {
      	OptionType optionType=OptionType.C;
      	if (isPut)
      		optionType=OptionType.P;
      	fairValue = pricingModel.getImpliedVolatility(optionType, spotPrice, volatility, strike, interestRate/100, daysToExpiry);
         if (priceCache == null)
            priceCache = new PriceCache();
         priceCache.store(isPut,spotPrice,volatility,strike,formatCode,styleCode,daysToExpiry,interestRate,model,fairValue);
	   }
	   return fairValue;
	}
	
	/**
	 * Sets dirty so the values are recomputed even when the inputs equal the stored ones.
	 */
	public void recalculate(final boolean isPut, final double spotPrice, final double volatility, final double strikePrice, final char formatCode, final char styleCode, final double daysToExpiry, final double interestRate) {
		dirty=true;
		updateGreeks(isPut, spotPrice, volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
	}
	
	/**
	 * Sets inputs with a known volatility and computes greeks
	 */
	public void updateGreeks(final boolean isPut, final double spotPrice, final double volatility, final double strikePrice, final char formatCode, final char styleCode, final double daysToExpiry, final double interestRate) {
		if (model == null) {
			clearGreeks();
			this.isPut = isPut;
			this.spotPrice = spotPrice;
			this.strikePrice = strikePrice;
			this.volatility = volatility;
			this.daysToExpiry = daysToExpiry;
			this.interestRate = interestRate;
			this.formatCode = formatCode;
			this.styleCode = styleCode;
			// Without a model the given volatility is kept and recorded, while the greeks stay
			// NaN.
			updateSeries(findSeries(Greek2.VOLATILITY), this.volatility);
			return;
		}
		// Same skip rule as setInputs, comparing the volatility instead of the option price.
		if (!dirty && isPut == this.isPut && formatCode == this.formatCode && styleCode == this.styleCode && Double.compare(volatility, this.volatility) == 0 && Double.compare(strikePrice, this.strikePrice) == 0 && Double.compare(spotPrice, this.spotPrice) == 0 && Double.compare(daysToExpiry, this.daysToExpiry) == 0 && Double.compare(interestRate, this.interestRate) == 0)
			return;
		dirty=false;
		this.isPut = isPut;
		this.spotPrice = spotPrice;
		this.strikePrice = strikePrice;
		// A NaN volatilityInput marks greeks computed from a volatility rather than from an option
		// price. refresh() and setFormatCode() use it to pick the path.
		volatilityInput = Double.NaN;
		this.volatility = volatility;
		this.daysToExpiry = daysToExpiry;
		this.interestRate = interestRate;
		this.formatCode = formatCode;
		this.styleCode = styleCode;
		computeGreeks(isPut, spotPrice, volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
		updateSeries(findSeries(Greek2.VOLATILITY), this.volatility);
	}
	
	/**
	 * Computes greeks
	 */
	private void computeGreeks(final boolean isPut, final double spotPrice, final double volatility, final double strikePrice, final char formatCode, final char styleCode, final double daysToExpiry, final double interestRate) {
		if (pricingModel == null)
			pricingModel = ModelRegistry.getInstance().getModel(model, symbol);
		double fixedVol = volatility;
		// Interest rate arrives in percent, e.g. 5 gives 0.05.
		final double interest = interestRate/100.0;
		synchronized(lock) {
			// The custom volatility replaces the input only when the flag is on and the value is
			// finite.
			if (useCustomVolatility && !Double.isNaN(customVolatility) && !Double.isInfinite(customVolatility))
				fixedVol = customVolatility;
			// An infinite volatility passes this check and reaches the model.
			if (Double.isNaN(fixedVol)) { // no usable volatility: clear all outputs
				variation = customFairValue = fairValue = vega = theta = rho = gamma = delta = Double.NaN;
				resetTexts();
				return;
			}
			// Days become years on a 365-day basis, e.g. 73 days gives 0.2.
			final double days = daysToExpiry/365.0;
			final double customDays = this.customDays/365.0;
			OptionType optionType=OptionType.C;
			if (isPut)
				optionType=OptionType.P;
			delta= pricingModel.delta(optionType, strikePrice, spotPrice, days, interest, fixedVol);
			gamma= pricingModel.gamma(optionType, strikePrice, spotPrice, days, interest, fixedVol);
			vega= pricingModel.vega(optionType, strikePrice, spotPrice, days, interest, fixedVol)/100.0;
			theta= pricingModel.theta(optionType, strikePrice, spotPrice, days, interest, fixedVol)/365;
			rho= pricingModel.rho(optionType, strikePrice, spotPrice, days, interest, fixedVol);
			// The fair value always uses the implied or given volatility, never fixedVol, so the
			// custom volatility flag does not change it.
			fairValue= pricingModel.price(optionType, strikePrice, spotPrice, days, interest, volatility);
			customFairValue = Double.NaN;
			// With custom days, price at those days using the custom volatility if set, else
			// fixedVol. Without custom days, price only when a custom volatility is set, at the
			// real days; otherwise it stays NaN.
			if (!Double.isNaN(this.customDays)) {
				if (!Double.isNaN(customVolatility)) {
					customFairValue= pricingModel.price(optionType, strikePrice, spotPrice, customDays, interest, this.customVolatility);
				} else {
					customFairValue = pricingModel.price(optionType,strikePrice, spotPrice, customDays, interest, fixedVol);
				}
			} else {
				if (!Double.isNaN(customVolatility)) {
					customFairValue= pricingModel.price(optionType, strikePrice, spotPrice, days, interest, this.customVolatility);
				}
			}
			// Variation is NaN whenever volatilityInput is NaN (the updateGreeks path) or no
			// custom fair value was computed.
			variation = volatilityInput - customFairValue;
			resetTexts();
		}
	}
	
	/**
	 * Whether to use customVolatility volatility
	 */
	public void setUseCustomVolatility(final boolean useCustomVolatility) {
		synchronized(lock) {
			this.useCustomVolatility = useCustomVolatility;
			dirty = true;
			updateGreeks(isPut, spotPrice, volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
		}
	}
	
	/**
	 * Whether to format fair values with the format code
	 */
	public void setPlainFormat(final boolean plainFormat) {
		this.plainFormat = plainFormat;
		// Only the custom fair value text is dropped here. fairValueText keeps its old form until
		// the next computation resets the texts.
		customFairValueText = null;
	}
	
	/**
	 * Sets the number of decimals used for the volatility texts
	 */
	public void setDecimals(final int decimals) {
		// Affects only the volatility texts. The custom volatility text picks up textDecimals on
		// its next get.
		dirty=true;
		this.decimals = decimals;
		this.textDecimals = this.decimals;
		volatilityText = null;
	}
	
	public void setFormatCode(final char formatCode) {
		dirty=true;
		// Re-runs the path that produced the current values, now with the new format code.
		if (Double.isNaN(volatilityInput))
			updateGreeks(isPut, spotPrice, volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
		else
			setInputs(isPut, spotPrice, volatilityInput, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
	}
	
	/**
	 * Sets the label 1
	 */
	public void setLabel1(final String label1) {
		dirty=true;
		this.label1 = label1;
	}
	
	/**
	 * Gets the label 1
	 */
	public String getLabel1() {
		return label1;
	}
	
	/**
	 * Sets the label 2
	 */
	public void setLabel2(final String label2) {
		dirty=true;
		this.label2 = label2;
	}
	
	/**
	 * Gets the label 2
	 */
	public String getLabel2() {
		return label2;
	}
	
	/**
	 * Sets the label 3
	 */
	public void setLabel3(final String label3) {
		dirty=true;
		this.label3 = label3;
	}
	
	/**
	 * Gets the label 3
	 */
	public String getLabel3() {
		return label3;
	}
	
	/**
	 * Sets the label 4
	 */
	public void setLabel4(final String label4) {
		dirty=true;
		this.label4 = label4;
	}
	
	/**
	 * Gets the label 4
	 */
	public String getLabel4() {
		return label4;
	}
	
	/**
	 * Sets the pricing model
	 */
	public void setModel(PricingModel model) {
		// Models are compared by reference, so passing the current model does nothing.
		if (model == this.model)
			return;
		dirty=true;
		this.model = model;
		// Releases the old registry model so setInputs fetches one for the new model.
		if (pricingModel != null) {
			ModelRegistry.getInstance().releaseModel(pricingModel);
			pricingModel = null;
		}
		// Recomputes from the last stored inputs. With a null model this only clears the outputs.
		refresh();
	}

	/**
	 * Adds a listener, this listener will be notified when the custom volatility is updated.
	 */
	public void addListener(final SimpleListener listener) {
		if (listener != null)
			listeners.add(listener);
	}
	
	/**
	 * Removes a listener
	 */
	public void removeListener(final SimpleListener listener) {
		if (listener != null)
			listeners.removeIdentity(listener);
	}
	
	/**
	 * Notify when updated
	 */
	private void notifyListeners() {
		// Listeners are called in order. An exception is reported and the remaining listeners
		// still run.
		for (int i = 0; i < listeners.size(); i++) {
			final SimpleListener listener = (SimpleListener)listeners.get(i);
			try {
				listener.onEvent();
			} catch(final Exception e) { 
				ErrorReporter.report(e, getClass(), "Modules/Options/Greeks - updated");
			}
		}
	}

	/**
	 * Sets the series value when active and changed
	 */
	private void updateSeries(final GreekSeries series, final double value) {
		// Values are recorded only while active. NaN, infinite and unchanged values are skipped,
		// so the series keeps its last finite value.
		if (!active)
			return;
		if (Double.isNaN(value))
			return;
		if (Double.isInfinite(value))
			return;
		if (Double.compare(value, series.getValue()) == 0)
			return;
		series.setValue(value);
	}
	
	/**
	 * Activates this Greek, series values will be recorded.
	 */
	public void activate() {
		active = true;
		// Records the current volatility at once instead of waiting for the next computation.
		updateSeries(findSeries(Greek2.VOLATILITY), volatility);
	}
	
	/**
	 * Deactivates this Greek and clears the series
	 */
	public void deactivate() {
		active = false;
		// All series are disposed and dropped, and findSeries creates fresh ones later.
		clearSeries();
	}
	
	/**
	 * Clears all greeks
	 */
	private void clearGreeks() {
		volatility = delta = gamma = rho = theta = vega = fairValue = customFairValue = variation = Double.NaN;
		// Creates the volatility series if missing and resets it, even while inactive.
		findSeries(Greek2.VOLATILITY).reset();
		resetTexts();
	}
	
	/**
	 * Recomputes with the current inputs
	 */
	public void refresh() {
		dirty=true;
		// Re-runs the path that produced the current values with the stored inputs.
		if (Double.isNaN(volatilityInput))
			updateGreeks(isPut, spotPrice, volatility, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
		else
			setInputs(isPut, spotPrice, volatilityInput, strikePrice, formatCode, styleCode, daysToExpiry, interestRate);
	}


}
