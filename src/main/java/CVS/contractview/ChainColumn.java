/*
 * Numbers the 17 columns of the option chain table. Call columns take indexes 0–7, the strike
 * takes 8, and the put columns mirror the calls in 9–16. Each column's header label is what
 * toString returns.
 */
package CVS.contractview;

 enum ChainColumn {
  CALL_VOLUME(0, "Volume"),
  CALL_HIGH(1, "High"),
  CALL_LOW(2, "Low"),
  CALL_LAST(3, "Last"),
  CALL_BID_SIZE(4, "Bid Size"),
  CALL_BID_PRICE(5, "Bid Price"),
  CALL_ASK_PRICE(6, "Ask Price"),
  CALL_ASK_SIZE(7, "Ask Size"),
  STRIKE(8, "Strike"),
  PUT_BID_SIZE(9, "Bid Size"),
  PUT_BID_PRICE(10, "Bid Price"),
  PUT_ASK_PRICE(11, "Ask Price"),
  PUT_ASK_SIZE(12, "Ask Size"),
  PUT_LAST(13, "Last"),
  PUT_LOW(14, "Low"),
  PUT_HIGH(15, "High"),
  PUT_VOLUME(16, "Volume");

  private int index;
  private String label;

  private ChainColumn(int index, String label) {
    this.index = index;
    this.label = label;
  }

  public int getIndex() {
    return index;
  }

  @Override
  public String toString() {
    return label;
  }
  
  /**
   * Searches every constant in turn and returns null for an index outside 0–16, so string
   * concatenation with the result prints "null".
   */
  static ChainColumn fromIndex(final int index) {
	  for (final ChainColumn column : ChainColumn.values()) {
		  if (column.getIndex() == index) {
			  return column;
		  }
	  }
	  
	 return null;
  }
}
