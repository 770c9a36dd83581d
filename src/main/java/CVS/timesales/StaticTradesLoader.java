/*
 * Loads the last-price trades of one contract between two times of day and turns each one into an
 * "LS" XML node. The nodes are collected in a deque. getTrades runs the whole load, then returns
 * the deque.
 */
package CVS.timesales;

import CVS.collections.LinkedDeque;
import CVS.collections.ObjectList;
import CVS.quotes.HistoricalApi;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerTime;
import CVS.quotes.PriceData;
import CVS.quotes.PriceField;
import CVS.quotes.TradeSetSelection;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class StaticTradesLoader {
  /**
   * Filled newest-entry-first, because each converted entry is pushed onto the front.
   */
  private LinkedDeque trades;
  private Contract symbol;
  private String symbolName;
  private String fromText;
  private String toText;

  public StaticTradesLoader(Contract symbol, String symbolName, String fromText, String toText, long fromTime, long toTime) {
    this.symbol = symbol;
    this.symbolName = symbolName;
    this.fromText = fromText;
    this.toText = toText;
    this.trades = new LinkedDeque();
  }

  public void load() {
    // The parsed text is symbolName followed by the time, so symbolName must hold the date part
    // that DateTime accepts.
    DateTime fromDate = new DateTime(this.symbolName + " " + this.fromText);
    DateTime toDate = new DateTime(this.symbolName + " " + this.toText);
    // the range passes midnight: move the end to the next day
    if (toDate.getMillis() < fromDate.getMillis()) {
      // Adds one to calendar field 5 of the end time using the shared server calendar, then stores
      // that calendar back.
      CalendarClock clock = CalendarClock.getServerCalendar();
      clock.setTimeInMillis(toDate.getMillis());
      clock.addToField(5, 1);
      toDate = new DateTime(clock.getTimeInMillis());
      CalendarClock.setServerCalendar(clock);
    }

    this.loadFromApi(this.symbolName, fromDate.getMillis(), toDate.getMillis());
  }

  private void loadFromApi(String label, long from, long to) {
    HistoricalApi api = ServerAPI.getInstance().getCustomerHandler();

    try {
      // The API is asked for all trades in the set. A null list means nothing is added.
      ObjectList list = api.requestTrades(api.getLabel(this.symbol), this.symbol, from, to, TradeSetSelection.ALL_TRADES_IN_SET);
      if (list == null) {
        return;
      }

      for(int i = 0; i < list.size(); ++i) {
        PriceData priceData = (PriceData)list.get(i);
        // Only LAST entries become nodes; bid and ask entries are dropped.
        if (priceData.priceField == PriceField.LAST) {
          XmlNode node = this.toEntry(priceData);
          this.trades.addFirst(node);
        }
      }
    } catch (Throwable e) {
      // Any failure is reported rather than thrown. Nodes added before the failure stay in the
      // deque.
      ErrorReporter.report(e, this.getClass(), "load trades from API");
    }

  }

  private XmlNode toEntry(PriceData priceData) {
    XmlNode node = new XmlNode("LS");
    node.setAttribute("value", PriceCodec.formatPrice(this.symbol.getPriceSymbol(), priceData.value));
    // "sz" carries the entry's timestamp field, "ts" its trading day in server seconds, and "td"
    // its session.
    node.setAttribute("sz", String.valueOf(priceData.timestamp));
    node.setAttribute("ts", String.valueOf(ServerTime.getInstance().toServerSeconds(priceData.tradingDay)));
    node.setAttribute("td", String.valueOf(priceData.session));
    return node;
  }

  /**
   * Each call loads again and pushes the new nodes onto the same deque; nothing here empties it
   * first.
   */
  public LinkedDeque getTrades() {
    this.load();
    return this.trades;
  }
}
