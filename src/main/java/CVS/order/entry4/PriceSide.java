package CVS.order.entry4;

/**
 * An enumeration type that distinguishes between bid and ask price sides.
 */
public enum PriceSide
{
	/** Denotes that a price relates to the bid side (buy orders). */
	BID_PRICE,
	/** Denotes that a price relates to the ask side (sell orders). */
	ASK_PRICE
}
