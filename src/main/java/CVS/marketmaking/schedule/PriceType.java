/*
 * Lists price kinds: calculated, order and quote bids and asks, plus range bounds.
 */
package CVS.marketmaking.schedule;

/** Price kind.
 */
public enum PriceType {
	CALCULATED_BID, CALCULATED_ASK, ORDER_BID, ORDER_ASK, QUOTE_BID, QUOTE_ASK, RANGE_MIN, RANGE_MAX
}
