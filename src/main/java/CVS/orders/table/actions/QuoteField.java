/*
 * The six quote values: bid, ask and last, each with its size.
 */
package CVS.orders.table.actions;

public enum QuoteField{
	BID,
	BID_SIZE,
	ASK,
	ASK_SIZE,
	LAST,
	LAST_SIZE
}
