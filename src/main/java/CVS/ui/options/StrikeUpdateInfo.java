package CVS.ui.options;

import java.util.Objects;

import CVS.cache.ContractCode;

/** Strike update information. */
class StrikeUpdateInfo
	{	
	/* Flag indicating side (Call/Put). */
	boolean isPut;

	/** Strike code. */
	ContractCode strike;
	
	/** Interest rate. */
	double rate;
	
	/** Time to maturity. */
	double time;
	
	/** Label of the underlying's price type. */
	char priceType;
	
	/** Label of the underlying's settlement type. */
	char settlementType;
	
	/** Values read from the ask/bid/price fields in the strike row's quote model. */
	PriceQuote prices;
	
	/** Values read from the what-if controller. */
	PriceQuote whatIfPrices;
	
	/** Create strike update information.
	 * @param model Model. */
	StrikeUpdateInfo(OptionsViewModel model)
		{
		// The model is only checked for null and is not kept. The fields are filled through set.
		Objects.requireNonNull(model);
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** Assign values to all public fields in the structure.
	 * @param isPut Flag indicating side (Call/Put).
	 * @param strike Strike code.
	 * @param prices Values read from the ask/bid/price fields in the strike row's quote model.
	 * @param whatIfPrices Values read from the what-if controller.
	 * @param priceType Label of the underlying's price type.
	 * @param settlementType Label of the underlying's settlement type. 
	 * @param rate Interest rate.
	 * @param time Time to maturity. */
	public void set(boolean isPut, ContractCode strike, PriceQuote prices, PriceQuote whatIfPrices, char priceType, char settlementType, double rate, double time)
		{
		// Every field is overwritten, so an instance can be reused for each update. The price
		// quotes are stored by reference.
		this.isPut = isPut;
		this.strike = strike;
		this.prices = prices;
		this.whatIfPrices = whatIfPrices;
		this.rate = rate;
		this.time = time;
		this.priceType = priceType;
		this.settlementType = settlementType;
		}
	}
