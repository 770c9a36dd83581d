/*
 * Holds breadth counters for one exchange (issue and share counts for advancing, declining and
 * unchanged, plus new highs and lows) and renders them as a single XML-style element.
 * Registry.updateExchange writes the protected setters and updates only one group per record, so
 * the other counters keep their earlier values or 0.
 */
package CVS.A.p.cache;

public class ExchangeInfo {
  private char exchangeCode = '\0';  // the one-character code identifying this exchange
  private long advancingIssues = 0l;
  private long advancingShares = 0l;
  private long decliningIssues = 0l;
  private long decliningShares = 0l;
  private long unchangedIssues = 0l;
  private long unchangedShares = 0l;
  private long newHighs = 0l;
  private long newLows = 0l;

  public ExchangeInfo(char exchangeCode) {
    this.exchangeCode = exchangeCode;
  }

  public char getExchangeCode() {
    return exchangeCode;
  }

  protected void setAdvancingIssues(long value) {
    this.advancingIssues = value;
  }

  protected void setAdvancingShares(long value) {
    this.advancingShares = value;
  }

  protected void setDecliningIssues(long value) {
    this.decliningIssues = value;
  }

  protected void setDecliningShares(long value) {
    this.decliningShares = value;
  }

  protected void setNewHighs(long value) {
    this.newHighs = value;
  }

  protected void setNewLows(long value) {
    this.newLows = value;
  }

  protected void setUnchangedIssues(long value) {
    this.unchangedIssues = value;
  }

  protected void setUnchangedShares(long value) {
    this.unchangedShares = value;
  }


  /**
   * Builds one self-closing ExchangeInformation element with attributes in a fixed order; each
   * value is quoted and followed by a space, so the text ends with a space before "/>". Example:
   * code 'N' with every counter 0 gives ExchangeCode="N" followed by eight attributes of "0".
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("<ExchangeInformation ");
    sb.append("ExchangeCode=\"");
    sb.append(exchangeCode);
    sb.append("\" ");
    sb.append("AdvancingIssues=\"");
    sb.append(advancingIssues);
    sb.append("\" ");
    sb.append("AdvancingShares=\"");
    sb.append(advancingShares);
    sb.append("\" ");
    sb.append("DecliningIssues=\"");
    sb.append(decliningIssues);
    sb.append("\" ");
    sb.append("DecliningShares=\"");
    sb.append(decliningShares);
    sb.append("\" ");
    sb.append("UnchangedIssues=\"");
    sb.append(unchangedIssues);
    sb.append("\" ");
    sb.append("UnchangedShares=\"");
    sb.append(unchangedShares);
    sb.append("\" ");
    sb.append("NewHighs=\"");
    sb.append(newHighs);
    sb.append("\" ");
    sb.append("NewLows=\"");
    sb.append(newLows);
    sb.append("\" ");
    sb.append("/>");
    return sb.toString();
  }

}
