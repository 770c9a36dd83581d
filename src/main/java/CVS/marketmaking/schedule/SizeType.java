package CVS.marketmaking.schedule;

/** Size type.
 */
public enum SizeType {
	/** Size set as bid in order. */ORDER_BID_SIZE,
	/** Size set as ask in order. */ORDER_ASK_SIZE,
	/** Executed as bid in order. */FILLED_BID_SIZE,
	/** Executed as ask in order. */FILLED_ASK_SIZE
}
