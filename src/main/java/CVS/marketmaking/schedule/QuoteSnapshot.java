/*
 * Holds eight price slots and four size slots for a quote, each reached through an enum key via
 * getPrice and setPrice or getSize and setSize. Prices start out and are cleared to NaN, so an
 * unset price stays distinct from a real 0.0, while sizes reset to 0. The constructor calls clear,
 * and release calls it again, so a released snapshot reads as empty.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;

/**
 * Captures state associated with the current order and quoting status.
 *
 */
public class QuoteSnapshot extends LifecycleObject {

	// fields..................................................................

	private double calculatedBid;
	private double calculatedAsk;

	private double orderBid;
	private double orderAsk;

	private double quoteBid;
	private double quoteAsk;

	private double rangeMin;
	private double rangeMax;

	private int orderBidSize;
	private int orderAskSize;

	private int filledBidSize;
	private int filledAskSize;

	// init....................................................................

	protected QuoteSnapshot() {
		// Needed because Java would otherwise start the double fields at 0.0, which would look
		// like a real price.
		clear();
	}

	// LifecycleObject overrides...............................................

	@Override
	protected void release() {
		// Makes release idempotent: a second call neither clears again nor reaches super.release
		// twice.
		if (isReleased2()) {
			return;
		}

		clear();

		super.release();
	}

	// public api..............................................................

	public void clear() {
		rangeMax = Double.NaN;
		rangeMin = Double.NaN;

		quoteAsk = Double.NaN;
		quoteBid = Double.NaN;

		orderAsk = Double.NaN;
		orderBid = Double.NaN;

		calculatedAsk = Double.NaN;
		calculatedBid = Double.NaN;

		orderBidSize = orderAskSize = 0;
		filledBidSize = filledAskSize = 0;
	}

	/**
	 * Same as setPrice(field, NaN); for example, after resetPrice(QUOTE_BID), getPrice(QUOTE_BID)
	 * returns NaN.
	 */
	public void resetPrice(PriceType field) {
		setPrice(field, Double.NaN);
	}

	public double getPrice(PriceType field) {
		// NaN is the fallback for any key not matched below; a null field throws
		// NullPointerException at the switch.
		double result = Double.NaN;

		switch (field) {
		case CALCULATED_BID:
			result = calculatedBid;
			break;
		case CALCULATED_ASK:
			result = calculatedAsk;
			break;

		case ORDER_BID:
			result = orderBid;
			break;
		case ORDER_ASK:
			result = orderAsk;
			break;

		case QUOTE_BID:
			result = quoteBid;
			break;
		case QUOTE_ASK:
			result = quoteAsk;
			break;

		case RANGE_MIN:
			result = rangeMin;
			break;
		case RANGE_MAX:
			result = rangeMax;
			break;
		default:
			break;
		}
		return result;
	}

	public void setPrice(PriceType field, double value) {
		// Keys not matched below are ignored silently, and a null field throws
		// NullPointerException.
		switch (field) {
		case CALCULATED_BID:
			calculatedBid = value;
			break;
		case CALCULATED_ASK:
			calculatedAsk = value;
			break;

		case ORDER_BID:
			orderBid = value;
			break;
		case ORDER_ASK:
			orderAsk = value;
			break;

		case QUOTE_BID:
			quoteBid = value;
			break;
		case QUOTE_ASK:
			quoteAsk = value;
			break;

		case RANGE_MIN:
			rangeMin = value;
			break;
		case RANGE_MAX:
			rangeMax = value;
			break;
		default:
			break;
		}
	}

	public int getSize(SizeType field) {
		// Zero is the fallback for keys not matched below, the same value a cleared size holds.
		int result = 0;

		switch (field) {
		case ORDER_BID_SIZE:
			result = orderBidSize;
			break;
		case ORDER_ASK_SIZE:
			result = orderAskSize;
			break;
		case FILLED_BID_SIZE:
			result = filledBidSize;
			break;
		case FILLED_ASK_SIZE:
			result = filledAskSize;
			break;
		default:
			break;
		}
		return result;
	}

	public void setSize(SizeType field, int value) {
		switch (field) {
		case ORDER_BID_SIZE:
			orderBidSize = value;
			break;
		case ORDER_ASK_SIZE:
			orderAskSize = value;
			break;
		case FILLED_BID_SIZE:
			filledBidSize = value;
			break;
		case FILLED_ASK_SIZE:
			filledAskSize = value;
			break;
		default:
			break;
		}
	}
}
