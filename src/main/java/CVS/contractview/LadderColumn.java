package CVS.contractview;

/**
 * Ladder view column codes.
 */
enum LadderColumn {
	/** Contract - underlying */
	CONTRACT(0, "Underlying"),
	/** Last - current instrument price. */
	LAST(1, "Last"), 
	/** Bid size - bid size. */
	BID_SIZE(2, "Bid Size"),
	/** Bid price - bid. */
	BID_PRICE(3, "Bid Price"),
	/** Ask price - ask. */
	ASK_PRICE(4, "Ask Price"),
	/** Ask size - ask size. */
	ASK_SIZE(5, "Ask Size"),
	/** High of the day. */
	HIGH(6, "High"),
	/** Low of the day. */
	LOW(7, "Low"),
	/** Daily volume. */
	VOLUME(8, "Volume");	
	/** Column code. */
	private int code;
	/** Label. */
	private String label;
	
	/**
	 * Constructs an Ladder column with given parameters
	 * @param code column code
	 * @param label label for the column
	*/
	LadderColumn(final int code, final String label) {
		// Codes are compared with the table's column index, so they must match the table's column
		// order; here they equal the ordinals 0..8.
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Code lookup method.
	 * @return code of the column
	*/
	public int getCode() {
		return code;
	}
	
	/**
	 * @return label of the column
	*/
	@Override
	public String toString() {
		// The label also appears in order event descriptions.
		return label;
	}
	
	/**
	 * Performs the lookup.
	 * @param code to search for
	 * @return column or null not found
	*/
	static LadderColumn fromCode(final int code) {
		// Linear scan; an unknown code such as 9 or -1 gives null.
		LadderColumn result = null;
		LadderColumn[] ne = LadderColumn.values();
		for(int i = 0; i < ne.length; i++) {
			LadderColumn curr = ne[i];
			if(curr.getCode() == code) { result = curr; break; }
		}
		return result;
	}
}
