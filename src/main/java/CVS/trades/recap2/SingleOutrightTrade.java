/*
 * A trade row for an outright fill, optionally linked to the strategy it came from. Only the
 * constructor that takes a strategy runs the trading-month check. When the settings say 'Trading
 * Month' and two of the strategy's outrights share a month and year, the check switches the row's
 * contractName to the display name. appendText writes one indented debug line built from fields of
 * the fill.
 */
package CVS.trades.recap2;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.dom.connection.FilledOrder;
import CVS.util.ErrorReporter;

import java.util.HashSet;

class SingleOutrightTrade
        extends TradeRow {

  /**
   * The strategy this outright came from, or null; only the three-argument constructor sets it,
   * and release clears it.
   */
  Strategy sequence = null;

  public SingleOutrightTrade(FilledOrder fill, RecapSettings context) {
    super(fill, context);
  }

  public SingleOutrightTrade(FilledOrder fill, RecapSettings context,
                             Strategy sequence) {
    super(fill, context);
    this.sequence = sequence;
    checkTradingMonth();
  }

  @Override
  protected void release() {
    if (!isReleased2()) {
      this.sequence = null;
      super.release();
    }
  }

  /**
   * Each outright's key is its month code text followed by its year. If two outrights in the same
   * month of the same year produce the same key, the month and year alone would not tell them
   * apart, so the display name is used instead. Strategies with one outright or none are skipped.
   */
  private void checkTradingMonth() {
    if ( (this.sequence != null) && (this.context != null)) {
      if ("Trading Month".equals(context.getTradesAs())) {
        ObjectListView<Contract> outrights = this.sequence.getOutrights();
        if ( (outrights != null) && (outrights.size() > 1)) {
          HashSet codes = new HashSet(outrights.size());
          boolean monthAlreadyExists = false;
          for (Contract sec : outrights) {
            FutureMonthCode mc = sec.getPricing();
            YearCode yc = sec.getSettings();
            String code = mc.toString() + yc.getYear();
            if (codes.contains(code)) {
              monthAlreadyExists = true;
              break;
            }
            else
              codes.add(code);
          }
          codes.clear();

          if (monthAlreadyExists)
            this.contractName = this.getDisplayName();
        }
      }
    }
  }

  @Override
  public void appendText(StringBuilder sb, int depth) {
    try {
      StringBuilder tab = new StringBuilder();
      if (depth > 0) {
        for (int i=0; i<depth; i++)
          tab.append("\t");
      }
      // Writes one labelled line without a trailing newline; the caller adds the line break.
      sb.append(tab.toString()).append(getClass().getSimpleName());
      sb.append(": FillSeq=").append(this.fill.getVenue2()).append(" ");
      sb.append("FillPFI=").append(this.fill.getTypeCode()).append(" ");
      sb.append("fillDecimalPrice=").append(this.fill.getQuantity()).append(" ");
      sb.append(this.fill.toDebugString());
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "SingleOutrightTrade.toDebugString() for " + this.fill);
    }
  }
}
