/*
 * Popup item for one calendar month of a product, built by AbstractQuoteHandler.buildItems. It
 * yields the outright future through getContract, or the leg contract through legIndex, which
 * fireShown uses.
 */
package CVS.contract;

import java.util.Objects;

class CalendarContractItem extends IndexedItem implements ContractProvider {

  private String label;
  private Security contract;
  private FutureMonthCode instrument;
  private YearCode expiry;
  private int legIndex;

  public CalendarContractItem(AbstractQuoteHandler handler, int index,
                              Security contract, FutureMonthCode code,
                              YearCode expiry, int legIndex)
  {
    super(Objects.requireNonNull(handler), index);
    this.contract = contract;
    this.instrument = code;
    this.expiry = expiry;
    this.legIndex = legIndex;
  }

  @Override
  public Contract getContract() {
    Contract month = ContractFactory.getInstance().createFuture(contract, instrument, expiry);
    return month;
  }

  /**
   * legIndex is the 1-based position of this month in the trading-months list that buildItems
   * received.
   */
  public Contract getLegContract() {
    Contract basket = ContractFactory.getInstance().createContract(contract, legIndex);
    return basket;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // A null or foreign argument makes the field access or cast throw, which falls through to
    // false; legIndex is ignored here, as in hashCode.
    try {
      CalendarContractItem oo = (CalendarContractItem)obj;
      return (contract.equals(oo.contract) && instrument.equals(oo.instrument) &&
              expiry.equals(oo.expiry));
    }
    catch (Throwable ex) {}
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(contract, instrument, expiry);
  }

  @Override
  public String toString() {
    // The label is built once and cached, the "NULL" fallback included.
    if (label == null)
      label = buildLabel();
    return label;
  }

  /**
   * Label shape: month code and short year, then '.' and the short code when contract.isDirty(),
   * then the month label and year in parentheses; any exception yields "NULL".
   */
  private String buildLabel() {
    try {
      StringBuffer sb = new StringBuffer();
      sb.append(instrument.getCode());
      sb.append(expiry.getShortYear());
      if (contract.isDirty()) {
        sb.append('.');
        sb.append(contract.getShortCode());
      }
      sb.append(" (");
      sb.append(instrument.getLabel(true));
      sb.append("'");
      sb.append(expiry.getShortYear());
      sb.append(")");
      return sb.toString();
    }
    catch (Throwable ex) {}
    return "NULL";
  }

}
