/*
 * Holds the display state for one contract's quote: last, bid and ask prices, sizes, net change,
 * period returns and a short history of last prices. setQuote attaches the QuoteModel and
 * refreshes everything. handleUpdate then refreshes only the fields named in an update list. A
 * change to the last price also recomputes the returns, which compare growth baselines from the
 * session service with the current last value. The set of periods is a list shared with its owner,
 * so the returns computed follow the owner's current filter.
 */
package CVS.q.f.c.c.a.quotes;

import CVS.LifecycleObject;
import CVS.collections.DoubleRingBuffer;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.monitor.model.quote.OeUtils;
import CVS.monitor.model.MonitorListener;
import CVS.quotes.Milestone;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceGrowthApi;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;

import java.util.List;
import java.util.Optional;

/**
 * Holds latest quote information relating to an Instrument, specifically the last, bid, ask, net
 * change and returns. Note that all fields are state objects that are updated as events arrive.
 *
 */
public class QuoteCache extends LifecycleObject {

  /**
   * Supplies growth baselines. The listener is added to it in the constructor and removed in
   * release.
   */
  private final PriceGrowthApi oeService;

  private final QuoteCacheListener listener;

  /**
   * Null until setQuote is called. refreshField reads it without a check, so handleUpdate and
   * refreshAll need a quote already set; updateReturns guards against null.
   */
  QuoteModel quote;

  // all state fields.
  private final QuoteValue lastPrice;

  private final QuoteValue askPrice;

  private final QuoteValue bidPrice;

  private long bidSize;

  private long askSize;

  private String thisMonthReturn;

  private String oneMonthReturn;

  private String threeMonthReturn;

  private String sixMonthReturn;

  private String thisYearReturn;

  private String oneYearReturn;

  private final QuoteValue netChange;

  private String netChangePercent;

  /**
   * Holds up to 80 last prices. NaN values are never added.
   */
  private final DoubleRingBuffer priceHistory;

  final MonitorListener owner;

  private final List periods;

  public QuoteCache(MonitorListener row, List periods) {
    this.owner = row;
    this.periods = periods;
    lastPrice = new QuoteValue();
    askPrice = new QuoteValue();
    bidPrice = new QuoteValue();
    netChange = new QuoteValue();
    priceHistory = new DoubleRingBuffer(80);
    oeService = ServiceLocator.getInstance().getSessionInfo();
    listener = new QuoteCacheListener(this);
    oeService.addListener(listener);
  }

  @Override
  protected void release() {
    if (isReleased()) {
      return;
    }
    oeService.removeListener(listener);
    // release the ringbuffer
    priceHistory.release();

    super.release();
  }

  public void setQuote(QuoteModel quote) {
    this.quote = quote;
    refreshAll();
  }

  /**
   * Each update code triggers at most one refresh. For example, a list holding "bd" and "aksz"
   * refreshes only the bid and the ask size, and both "ls" and "st" map to the single "last"
   * refresh.
   */
  public void handleUpdate(ObjectListView updates) {
    // check to see impact.
    boolean flag = updates.indexOf("ls") >= 0; // last price
    boolean last = updates.indexOf("st") >= 0; // settle
    if (flag || last) {
      refreshField("last");

    }
    boolean ak = updates.indexOf("ak") >= 0; // ask price
    if (ak) {
      refreshField("ask");
    }
    boolean bd = updates.indexOf("bd") >= 0; // bid price
    if (bd) {
      refreshField("bid");
    }
    boolean askSize = updates.indexOf("aksz") >= 0; // ask size
    if (askSize) {
      refreshField("ask size");
    }
    boolean bidSize = updates.indexOf("bdsz") >= 0; // bid size
    if (bidSize) {
      refreshField("bid size");
    }
  }

  /**
   * synchronized so that refreshes on one cache run one at a time, keeping each QuoteValue's text
   * and value in step.
   */
  private synchronized void refreshField(String field) {
    switch (field) {
      case "last": {
        // Besides the price, a last refresh appends to the history, recomputes the returns against
        // the new base, and reloads the net change values from "nc" and "pnc".
        String lp = formatLastTrade();
        lastPrice.setText(lp);
        double dp = computeLastValue();
        lastPrice.setValue(dp);
        if (!Double.isNaN(dp)) {
          priceHistory.add(dp);
        }
        updateReturns();
        // ok, net change.
        String key = "nc";
        double value = quote.getValueFor(key);
        String netChangeValue = PriceConverter.formatQuotePrice(key, quote);
        key = "pnc";
        netChangePercent = quote.getSizeText(key);
        netChange.setText(netChangeValue);
        netChange.setValue(value);
        break;
      }
      case "ask":
        askPrice.setText(PriceConverter.formatQuotePrice("ak", quote));
        askPrice.setValue(quote.getValueFor("ak"));
        break;
      case "bid":
        bidPrice.setText(PriceConverter.formatQuotePrice("bd", quote));
        bidPrice.setValue(quote.getValueFor("bd"));
        break;
      case "bid size":
        bidSize = quote.getRoundedLong("bdsz");
        break;
      case "ask size":
        askSize = quote.getRoundedLong("aksz");
        break;
      default:
        break;
    }
  }

  /**
   * While trading, the text is the "ls" price. If that is empty it falls back to "ps" with " P"
   * appended. If "ls" is present but the quote is not active, " D" is appended. When not trading,
   * the "st" price is used with no suffix.
   */
  private String formatLastTrade() {
    String value;
    if (quote.isTrading()) {
      value = PriceConverter.formatQuotePrice("ls", quote);
      if (value == null || value.isEmpty()) {
        value = PriceConverter.formatQuotePrice("ps", quote);
        if (value != null && !value.isEmpty()) {
          value = value + " P";
        }
      } else if (!quote.isActive()) {
        value = value + " D";
      }
    } else {
      value = PriceConverter.formatQuotePrice("st", quote);
    }
    return value;
  }

  /**
   * Uses "ls" while trading and "st" otherwise, falling back to "ps" when that is NaN. For
   * example, not trading with "st" NaN and "ps" 101.5 gives 101.5. The result can still be NaN.
   */
  private double computeLastValue() {
    double answer = quote.isTrading() ? quote.getValueFor("ls")
        : quote.getValueFor("st");
    if (Double.isNaN(answer)) {
      answer = quote.getValueFor("ps");
    }
    return answer;
  }

  /**
   * Refreshes the content of the QuoteCache for all fields.
   */
  public void refreshAll() {
    // "last" comes first because it also recomputes the returns and the net change.
    refreshField("last");
    refreshField("bid");
    refreshField("ask");
    refreshField("bid size");
    refreshField("ask size");
  }

  /**
   * Returns the last price of the associated Instrument.
   *
   * @return the last price
   */
  public QuoteValue getLastPrice() {
    return lastPrice;
  }

  /**
   * Returns the ask price of the associated Instrument.
   *
   * @return the ask price
   */
  public QuoteValue getAskPrice() {
    return askPrice;
  }

  /**
   * Returns the bid price of the associated Instrument.
   *
   * @return the bid price
   */
  public QuoteValue getBidPrice() {
    return bidPrice;
  }

  public long getBidSize() {
    return bidSize;
  }

  public long getAskSize() {
    return askSize;
  }

  public Optional getOptionalQuote() {
    return Optional.ofNullable(quote);
  }

  public QuoteModel getQuote() {
    return quote;
  }

  /**
   * All recorded last prices of this instrument.
   *
   * @return a ringbuffer containing the doubles
   */
  public DoubleRingBuffer getPriceHistory() {
    return priceHistory;
  }

  /**
   * Gets the thisMonthReturn.
   *
   * <p>This returns the percent change from the end of last month to the last value.
   *
   * @return Returns the thisMonthReturn.
   */
  public String getThisMonthReturn() {
    return thisMonthReturn;
  }

  public String getOneMonthReturn() {
    return oneMonthReturn;
  }

  public String getThreeMonthReturn() {
    return threeMonthReturn;
  }

  public String getSixMonthReturn() {
    return sixMonthReturn;
  }

  public String getThisYearReturn() {
    return thisYearReturn;
  }

  public String getOneYearReturn() {
    return oneYearReturn;
  }

  public QuoteValue getNetChange() {
    return netChange;
  }

  public String getNetChangePercent() {
    return netChangePercent;
  }

  /**
   * For each period in the shared list, the percent change runs from the growth baseline to the
   * last value. A baseline of 100 and a last value of 105 give (105 - 100) * 100 / 100 = 5 before
   * formatting. A NaN on either side yields an empty string. Periods not in the list keep their
   * previous string, which is null if it was never computed.
   */
  public void updateReturns() {
    if (quote == null) {
      return;
    }
    Contract instr = quote.getUnderlying();
    double base = computeLastValue();
    if (periods.contains("this_month")) {
      thisMonthReturn = OeUtils.formatPercentChange(oeService.getGrowth(instr,
          Milestone.THIS_MONTH), base);
    }
    if (periods.contains("one_month")) {
      oneMonthReturn = OeUtils.formatPercentChange(oeService.getGrowth(instr,
          Milestone.ONE_MONTH), base);
    }
    if (periods.contains("three_months")) {
      threeMonthReturn = OeUtils.formatPercentChange(oeService.getGrowth(instr,
          Milestone.THREE_MONTHS), base);
    }
    if (periods.contains("six_months")) {
      sixMonthReturn = OeUtils.formatPercentChange(oeService.getGrowth(instr,
          Milestone.SIX_MONTHS), base);
    }
    if (periods.contains("this_year")) {
      thisYearReturn = OeUtils.formatPercentChange(oeService.getGrowth(instr,
          Milestone.THIS_YEAR), base);
    }
    if (periods.contains("one_year")) {
      oneYearReturn = OeUtils.formatPercentChange(oeService.getGrowth(instr,
          Milestone.ONE_YEAR), base);
    }
  }

}
