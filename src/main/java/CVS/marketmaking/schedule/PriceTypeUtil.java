/*
 * Static conversions between the strings used in stored settings and the side, price-kind,
 * instrument and engine-state values. Every method returns null for a null input. The parsing
 * methods also return null for any string they do not recognise, so callers must check the result.
 */
package CVS.marketmaking.schedule;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

public final class PriceTypeUtil
{

	// service

	public static PriceSide parseSide(String target)
	{
		// Matching is exact and case-sensitive, so "BID" or " bid" yields null.
		PriceSide side = null;
		if(target != null) {
			switch(target) {
			case "bid":
				side = PriceSide.BID;
				break;
			case "ask":
				side = PriceSide.ASK;
				break;
			}
		}

		return side;
	}

	/**
	 * Unlike parseSide, this also accepts "last". Its strings are the inverse of formatPriceType,
	 * so a round trip keeps the value.
	 */
	public static PriceKind parsePriceType(String target)
	{
		PriceKind priceType = null;
		if(target != null) {
			switch(target) {
			case "bid":
				priceType = PriceKind.BID;
				break;
			case "ask":
				priceType = PriceKind.ASK;
				break;
			case "last":
				priceType = PriceKind.LAST;
				break;
			}
		}

		return priceType;
	}

	public static String formatPriceType(PriceKind object)
	{
		String type = null;
		if(object != null) {
			switch(object) {
			case BID:
				type = "bid";
				break;
			case ASK:
				type = "ask";
				break;
			case LAST:
				type = "last";
				break;
			}
		}

		return type;
	}

	/**
	 * Looks the name up through the shared ContractFactory. When the factory can resolve the found
	 * contract, it is resolved with defaults before being returned; a contract the factory cannot
	 * resolve is still returned as found.
	 */
	public static Contract parseInstrument(String object)
	{
		Contract instrument = null;
		if(object != null) {
			ContractFactory factory = ContractFactory.getInstance();
			instrument = factory.findContract(object);
			if(instrument != null && factory.canResolve(instrument)) {
				factory.resolveWithDefaults(instrument);
			}
		}

		return instrument;
	}

	public static String formatInstrument(Contract instrument)
	{
		String description = null;
		if(instrument != null) {
			description = instrument.getName();
		}

		return description;
	}

	/**
	 * Each state maps to its upper-case name, except the two suspended states, which get a label
	 * with a colon and a space.
	 */
	public static String formatState(EngineState state)
	{
		String label = null;
		if(state != null) {
			switch(state) {
			case IDLE:
				label = "IDLE";
				break;
			case STARTING:
				label = "STARTING";
				break;
			case STARTED:
				label = "STARTED";
				break;
			case STOPPING:
				label = "STOPPING";
				break;
			case STOPPED:
				label = "STOPPED";
				break;
			case FAILED:
				label = "FAILED";
				break;
			case COMPLETED:
				label = "COMPLETED";
				break;
			case PAUSING:
				label = "PAUSING";
				break;
			case PAUSED:
				label = "PAUSED";
				break;
			case SUSPENDED_NO_ACCOUNT:
				label = "SUSPENDED: NO ACCOUNT";
				break;
			case SUSPENDED_NO_MARKET:
				label = "SUSPENDED: NO MARKET";
				break;
			}
		}

		return label;
	}
}
