/*
 * Lists each contingency order type with three names. lookupName is matched by fromLookupName.
 * shortName is a label that several types share; seven of them use OCO. displayName is returned by
 * getDisplayName, getDescription and toString. The static predicates test membership in fixed
 * sets. The sixteen types in isEntry and the fifteen in isExitOrOco together cover every constant
 * exactly once, and every predicate returns false for null.
 */
package CVS.contingency;

public enum OrderType
{
    LIMIT("Limit", "LMT", "Limit"),
	SYNTHETIC_STOP_ENTRY("SynthStopEntry", "Synth STOP", "Synthetic Stop Entry"),
	SYNTHETIC_MIT_ENTRY("SynthMitEntry", "Synth MIT", "Synthetic MIT Entry"), 
	SCALE_IN("ScaleIn", "Scale-In", "Scale-In"), 
	TRAILING_LIMIT("TrailingLimit", "TrailingLimit", "Trailing Limit"), 
	TRAILING_STOP("TrailingStop", "TrailingStop", "Trailing Stop"), 
	ICEBERG("Iceberg", "Iceberg", "Iceberg"), 
	VARIABLE_ICEBERG("VariableIceberg", "Variable Iceberg", "Variable Iceberg"), 
	RANDOM_ICEBERG("RandomIceberg", "Random Iceberg", "Random Iceberg"), 
	TIMED_ENTRY("TimedEntry", "Timed", "Timed Entry"), 
	SPREAD_LEGGER("SpreadLegger", "Spread Legger", "Spread Legger"), 
	/**
	 * Despite OCO in its name, isEntry counts this type and isOco does not.
	 */
	NEW_OCO_STOP_LOSS_OR_PROFITABLE("NewStopLossOrProfitable", "OCO", "OCO Stop Loss or Profitable"), 
	TIME_WEIGHTED_AVERAGE_PRICE("TimeWeightedAveragePrice", "TWAP", "Time-Weighted Average Price"), 
	VOLUME_WEIGHTED_AVERAGE_PRICE("VolumneWeightedAveragePrice", "VWAP", "Volume-Weighted Average Price"), 
	AUTO_BEST_BID("AutoBestBid", "AutoBestBid", "Automated Best Bid"),
	AUTO_BEST_ASK("AutoBestAsk", "AutoBestAsk", "Automated Best Ask"), 
	STOP_LOSS_EXIT("StopLossExit", "Stop Loss", "Stop Loss Exit"), 
	TRAILING_STOP_EXIT("TrailingStopExit", "Trailing", "Trailing Stop Exit"), 
	PROFITABLE_EXIT("ProfitableExit", "Profitable", "Profitable Exit"), 
	SPLIT_PROFITABLE_EXIT("SplitProfitableExit", "Split Profitable", "Split Profitable Exit"), 
	OCO_STOP_LOSS_OR_PROFITABLE_EXIT("StopLossOrProfitableExit", "OCO", "OCO Stop Loss or Profitable Exit"), 
	OCO_TRAILING_STOP_OR_PROFITABLE_EXIT("TrailingStopOrProfitableExit", "OCO", "OCO Trailing Stop or Profitable Exit"), 
	OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT("TrailingStopOrSplitProfitableExit", "OCO", "OCO Trailing Stop or Split Profitable Exit"), 
	TIMED_EXIT("TimedExit", "Timed", "Timed Exit"), 
	OCO_TIMED_BRACKET_EXIT("BracketExit", "OCO", "Timed Bracket Exit"), 
	SYNTHETIC_MIT_EXIT("SynthMitExit", "Synth MIT", "Synthetic MIT Exit"), 
	SYNTHETIC_STOP_EXIT("SynthStopExit", "Synth STOP", "Synthetic STOP Exit"), 
	OCO_SPLIT_BRACKET_EXIT("SplitBracket", "OCO", "OCO Split Bracket Exit"), 
	SCALE_OUT("ScaleOut", "Scale-Out", "Scale-Out"), 
	/**
	 * OCO and OCA are in neither isEntry nor isExit; isOco, and so isExitOrOco, and isComplex
	 * include them.
	 */
	OCO("OCO", "OCO", "One Cancels the Other"), 
	OCA("OCA", "OCA", "One Cancel All");
	

	/**
	 * Distinct for every constant, unlike shortName, so it is the name fromLookupName can resolve.
	 */
	private String lookupName;
	private String shortName;
	private String displayName;

	private OrderType(String lookupName, String shortName, String displayName) 
	{
		this.lookupName = lookupName;
		this.shortName = shortName;
		this.displayName = displayName;
	}

	public String getLookupName() 
	{
		return this.lookupName;
	}

	public String getShortName() 
	{
		return this.shortName;
	}

	public String getDisplayName() 
	{
		return this.displayName;
	}

	public String getDescription() 
	{
		return this.displayName;
	}

	public String toString() 
	{
		return this.displayName;
	}

	/**
	 * Returns null for null or an unknown name. The special name is checked inside the loop, so it
	 * is answered on the first pass before any constant is compared. Any other name is found by a
	 * linear, case-sensitive scan, so "TimedExit" yields TIMED_EXIT.
	 */
	public static OrderType fromLookupName(String lookupName) 
	{
		if (lookupName == null) {
			return null;
		}

		for (OrderType orderType : values()) 
		{
			// the exit spelling of this name resolves to the entry type
			if (lookupName.equals("NewStopLossOrProfitableExit")) 
			{
				return NEW_OCO_STOP_LOSS_OR_PROFITABLE; 
			}

			if (lookupName.equals(orderType.getLookupName())) 
			{
				return orderType;
			}
		}

		return null;
	}

	/**
	 * The thirteen exit types; OCO and OCA are not among them.
	 */
	public static boolean isExit(OrderType orderType) 
	{
		return ((orderType == STOP_LOSS_EXIT)
				|| (orderType == TRAILING_STOP_EXIT)
				|| (orderType == PROFITABLE_EXIT)
				|| (orderType == SPLIT_PROFITABLE_EXIT)
				|| (orderType == SCALE_OUT)
				|| (orderType == OCO_STOP_LOSS_OR_PROFITABLE_EXIT)
				|| (orderType == OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)
				|| (orderType == OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT)
				|| (orderType == TIMED_EXIT)
				|| (orderType == OCO_TIMED_BRACKET_EXIT)
				|| (orderType == SYNTHETIC_MIT_EXIT)
				|| (orderType == SYNTHETIC_STOP_EXIT) 
				|| (orderType == OCO_SPLIT_BRACKET_EXIT));
	}

	/**
	 * The sixteen entry types, which are exactly the constants declared before STOP_LOSS_EXIT.
	 */
	public static boolean isEntry(OrderType orderType) 
	{
		return ((orderType == LIMIT)
				|| (orderType == SYNTHETIC_STOP_ENTRY)
				|| (orderType == SYNTHETIC_MIT_ENTRY)
				|| (orderType == SCALE_IN)
				|| (orderType == TRAILING_LIMIT)
				|| (orderType == TRAILING_STOP)
				|| (orderType == ICEBERG)
				|| (orderType == VARIABLE_ICEBERG)
				|| (orderType == RANDOM_ICEBERG)
				|| (orderType == TIMED_ENTRY)
				|| (orderType == SPREAD_LEGGER)
				|| (orderType == NEW_OCO_STOP_LOSS_OR_PROFITABLE) 
				|| (orderType == TIME_WEIGHTED_AVERAGE_PRICE) 
				|| (orderType == VOLUME_WEIGHTED_AVERAGE_PRICE)
				|| (orderType == AUTO_BEST_BID)
				|| (orderType == AUTO_BEST_ASK));		
	}

	/**
	 * The five OCO exits plus OCO and OCA.
	 */
	public static boolean isOco(OrderType orderType) 
	{
		return ((orderType == OCO_STOP_LOSS_OR_PROFITABLE_EXIT)
				|| (orderType == OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)
				|| (orderType == OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT)
				|| (orderType == OCO_SPLIT_BRACKET_EXIT)
				|| (orderType == OCO_TIMED_BRACKET_EXIT) 
				|| (orderType == OCO)
				|| (orderType == OCA));	
	}

	/**
	 * True for every constant that isEntry rejects, because the exits plus OCO and OCA make up the
	 * fifteen non-entry types.
	 */
	public static boolean isExitOrOco(OrderType orderType) 
	{
		return (isExit(orderType) || isOco(orderType));
	}

	/**
	 * Exactly the four synthetic types, two entries and two exits.
	 */
	public static boolean isSynthetic(OrderType orderType) 
	{
		return ((orderType == SYNTHETIC_MIT_ENTRY)
				|| (orderType == SYNTHETIC_STOP_ENTRY)
				|| (orderType == SYNTHETIC_MIT_EXIT) 
				|| (orderType == SYNTHETIC_STOP_EXIT));
	}

	/**
	 * Mixes entry and exit types, such as SCALE_IN with SCALE_OUT and all four synthetic types,
	 * and includes OCO_TIMED_BRACKET_EXIT. LIMIT, TIMED_ENTRY and the other OCO exits are left
	 * out.
	 */
	public static boolean isScaled(OrderType orderType) 
	{
		return ((orderType == SCALE_IN) 
				|| (orderType == SCALE_OUT) 
				|| (orderType == TRAILING_LIMIT) 
				|| (orderType == TRAILING_STOP)
				|| (orderType == AUTO_BEST_BID)
				|| (orderType == AUTO_BEST_ASK)
				|| (orderType == SYNTHETIC_STOP_ENTRY)
				|| (orderType == SYNTHETIC_STOP_EXIT) 
				|| (orderType == SYNTHETIC_MIT_ENTRY)
				|| (orderType == SYNTHETIC_MIT_EXIT)
				|| (orderType == OCO_TIMED_BRACKET_EXIT)		
				|| (orderType == ICEBERG)
				|| (orderType == VARIABLE_ICEBERG)
				|| (orderType == RANDOM_ICEBERG) 
				|| (orderType == SPREAD_LEGGER));
	}

	/**
	 * Every exit and OCO type is complex. The entries that are not complex are LIMIT, both
	 * synthetic entries, SCALE_IN, TIMED_ENTRY, SPREAD_LEGGER, TIME_WEIGHTED_AVERAGE_PRICE and
	 * VOLUME_WEIGHTED_AVERAGE_PRICE.
	 */
	public static boolean isComplex(OrderType orderType) 
	{
		return ((orderType == TRAILING_LIMIT)
				|| (orderType == TRAILING_STOP)
				|| (orderType == ICEBERG)
				|| (orderType == VARIABLE_ICEBERG)
				|| (orderType == RANDOM_ICEBERG) 
				|| (orderType == NEW_OCO_STOP_LOSS_OR_PROFITABLE)
				|| (orderType == STOP_LOSS_EXIT)
				|| (orderType == TRAILING_STOP_EXIT)
				|| (orderType == PROFITABLE_EXIT)
				|| (orderType == SPLIT_PROFITABLE_EXIT)
				|| (orderType == OCO_STOP_LOSS_OR_PROFITABLE_EXIT)
				|| (orderType == OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)
				|| (orderType == OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT)
				|| (orderType == TIMED_EXIT) 
				|| (orderType == OCO_TIMED_BRACKET_EXIT) 
				|| (orderType == SYNTHETIC_MIT_EXIT)
				|| (orderType == SYNTHETIC_STOP_EXIT) 
				|| (orderType == OCO_SPLIT_BRACKET_EXIT) 
				|| (orderType == SCALE_OUT) 
				|| (orderType == OCO) 
				|| (orderType == OCA) 
				|| (orderType == AUTO_BEST_BID)
				|| (orderType == AUTO_BEST_ASK) );		
					 
	}

	/**
	 * Only the two timed types; OCO_TIMED_BRACKET_EXIT is not counted.
	 */
	public static boolean isTimed(OrderType orderType) 
	{
		return ((orderType == TIMED_ENTRY) || (orderType == TIMED_EXIT));	
	}
}
