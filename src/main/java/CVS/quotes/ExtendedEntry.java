/*
 * Quote updater for a stock instrument that reads an external id and a time offset from trade feed
 * fields, maps session status codes to a three-way Boolean, and registers a StateNode under the
 * "st" field key.
 */
package CVS.quotes;

import CVS.contract.StockInstrument;
import java.util.Hashtable;

public class ExtendedEntry extends QuoteUpdater {
  private String externalId;
  private long timeOffset;

  public ExtendedEntry(StockInstrument model) {
    super(model);
  }

  @Override
  protected void release() {
    // Returns early on repeat calls so the base release runs only once.
    if (isReleased2()) {
      return;
    }
    super.release();
  }

  @Override
  protected QuoteModel copy() {
    ExtendedEntry copy = new ExtendedEntry((StockInstrument)getUnderlying());
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected Boolean parseSessionStatus(String value) {
    if (value != null) {
      boolean trading = value.equals("T") || value.equals("B");
      boolean halted = value.equals("S") || value.equals("P") || value.equals("E");
      if (trading) {
        return Boolean.TRUE;
      } else if (halted) {
        return Boolean.FALSE;
      }
    }
    return null;
  }

  @Override
  protected void initFields(Hashtable fields) {
    super.initFields(fields);
    // Put after the superclass fields, so it replaces any "st" entry they added.
    fields.put("st", new StateNode(this));
  }

  @Override
  protected void updateFromTrades(MarketDepthFeed feed) {
    // Each value is kept only when its field is present, so a feed lacking one leaves the earlier
    // value; an offset of 5 gives 300000.
    DataSetFields fields = feed.getFields();
    if (fields != null) {
      StringPair str = fields.getIntField("exid");
      if (str != null) {
        this.externalId = str.getSecond();
      }
      NamedLong loff = fields.getLongField("exoff");
      if (loff != null) {
        // minutes to milliseconds
        this.timeOffset = loff.getValue()*60L*1000L;
      }
    }
    super.updateFromTrades(feed);
  }

  public String getExternalId() {
    return this.externalId;
  }
}
