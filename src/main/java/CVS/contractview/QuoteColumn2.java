package CVS.contractview;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: Enumeration for the different quote columns.
 * </p>
 */
enum QuoteColumn2 {
  /**
   * Codes are zero-based and follow declaration order. SummaryTableModel uses values() order for
   * its column identifiers and for the entries in each data row.
   */
  LAST(0, "Last"),
  NET_CHANGE(1, "Net Change"),
  BID_SIZE(2, "Bid Size"),
  BID_PRICE(3, "Bid Price"),
  ASK_PRICE(4, "Ask Price"),
  ASK_SIZE(5, "Ask Size"),
  HIGH(6, "High"),
  LOW(7, "Low"),
  VOLUME(8, "Volume");

  private int code;
  private String label;

  /**
   * Constructor
   *
   * @param code int
   * @param label String
   */
  QuoteColumn2(int code, String label) {
    this.code = code;
    this.label = label;
  }

  /**
   * getCode
   *
   * @return int
   */
  public int getCode() {
    return code;
  }

  /**
   * toString
   *
   * @return String
   * @override toString
   */
  @Override
  public String toString() {
    return label;
  }

}
