package CVS.chainpanel;

/**
 * One entry of the trading months filter: a month count (0 for all months) and its label.
 */
class TradingMonthItem {

  private final int count;

  private final String label;


  TradingMonthItem(int count, String label) {
    this.count = count;
    this.label = label;
  }


  public int getCount() {
    return this.count;
  }


  @Override
  public String toString() {
    return this.label;
  }
}
