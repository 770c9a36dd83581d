package CVS.q.u.crossorder;

public enum CrossEvent
{
	/**
	 * FIRST_* events end the cross during phase one; SECOND_* events end it after the reverse
	 * order.
	 */
	FIRST_ORDER_PENDING_TIMEOUT,	// cancelled
	FIRST_ORDER_PLACEMENT_FAILED,   // cancelled
	FIRST_ORDER_REJECTED,			// cancelled
	FIRST_ORDER_FILLED,				// completed
	SECOND_ORDER_PENDING_TIMEOUT,   // cancelled
	SECOND_ORDER_PLACEMENT_FAILED,	// cancelled
	SECOND_ORDER_REJECTED,			// cancelled
	SECOND_ORDER_ACCEPTED;			// completed

}
