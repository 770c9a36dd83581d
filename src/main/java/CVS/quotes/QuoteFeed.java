/*
 * Keeps a quote dataset for one contract in step with incoming Quote objects and sends the changed
 * fields to registered depth listeners. initQuote clears the cached values and base state, seeds
 * the fields from the quote's combined session, and then notifies listeners. updateQuote applies
 * each later quote and then notifies. applyQuote compares most session values with the cached
 * last-value fields and rewrites only those that differ, so the delta from getChange stays small;
 * notifyListeners clears that delta after delivering it. A TimeWindow is built from the "ts" and
 * "td" fields read before and after initQuote's reset, returned by getThread and dropped by halt.
 */
package CVS.quotes;

import java.util.Calendar;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.IndexContract;
import CVS.A.p.cache.Quote;
import CVS.A.p.cache.Session2;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

public class QuoteFeed extends QuoteBase
    implements MarketDepthFeed {
  /**
   * Listeners in registration order; each one gets the same delta object on every notification.
   */
  private ObjectList listeners;

  private TimeWindow offlineDescriptor;

  /**
   * Added to timestamps that do not fall exactly on midnight of the server calendar.
   */
  private long timeOffset = 0;
  /**
   * True while the last seen market condition flag was neither 'P' nor 'Q'; applyQuote writes "st"
   * when this goes from true to false.
   */
  private boolean sessionActive = false;

  /**
   * Cached values, compared with exact inequality; initQuote sets them back to 0 so the first
   * applied quote rewrites every nonzero field.
   */
  private double lastPrice = 0;
  private double lastNetChange = 0;
  private double previousPs = 0;
  private double lastHigh = 0;
  private double lastLow = 0;
  private double lastOpen = 0;
  private double lastClose = 0;

  /**
   * Zero means not yet stamped and forces the next applyQuote to write the stamp.
   */
  private long lastSessionTimestamp = 0;
  private long lastTimestamp = 0;

  public QuoteFeed(Contract c, DataSource2 src) {
    super(c, src);
    listeners = new ObjectList(1);

    timeOffset = SymbolConverter.getTimeAdjustment(c);
  }

  /**
   * The listener list and cached values are not copied: the copy starts with no listeners and
   * zeroed caches.
   */
  public QuoteFeed(QuoteFeed other) {
    super(other);
    listeners = new ObjectList(1);

    timeOffset = SymbolConverter.getTimeAdjustment(getContract());
  }

  @Override
  public void release() {
    // Repeated release calls do nothing after the first.
    if (isReleased2())
      return;
    listeners.release();
    super.release();
  }

  @Override
  public Object clone() {
    return new QuoteFeed(this);
  }

  // MarketDepthFeed implementation

  @Override
  public void addListener(DepthListener l) {
    listeners.add(l);
  }

  @Override
  public void removeListener(DepthListener l) {
    listeners.removeIdentity(l);
  }

  private void notifyListeners() {
    DataSetFields df = getChange();
    // With an empty delta, no listener is called and nothing is cleared.
    boolean changed = df.getFieldCount() > 0;
    if (!changed)
      return;

    for (int i = 0; i < listeners.size(); i++) {
      DepthListener t = (DepthListener) listeners.get(i);
      t.onStarted(this, df);
    }

    // Runs after every listener, so each sees the full delta; if a listener throws, the changes
    // stay pending.
    clearChanges();
  }

  /**
  * Inits the quote dataset.
  * @param q Quote
  */
  public void initQuote(Quote q) {
    // set the last descriptor
    long ts = 0;
    // Read before resetState so the window can span the values from before and after the reset.
    int td = 0;
    try {
      NamedTimestamp nts = getFields().getStringField("ts");
      if (nts != null)
        ts = nts.getTimestamp();

      LabeledInt nit = getFields().getTimeField("td");
      if (nit != null)
        td = nit.getSize();
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(),
                           "step 1 when updating the last offline descriptor for " +
                           getContract());
    }

    resetState();

    lastPrice
         = previousPs = lastHigh = lastLow
         = lastOpen = lastClose = 0;
    lastSessionTimestamp = lastTimestamp = 0;
    lastNetChange = 0;

    // ensure that we start fresh

    try {
      setBoolean("realtime", true);
      if (q != null) {
        Session2 s = q.getCombinedSession();
        if (s != null) {
          setTimestamp("ts", s.getTradeTime());
          // Without nonzero last, high and low, only "realtime" and "ts" are set.
          if (s.getLast() != 0 && s.getHigh() != 0 && s.getLow() != 0)
            applyQuote(q);
        }
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "init quote ds");
    }

    int td1 = 0;
    long ts1 = 0;
    try {
      NamedTimestamp nts1 = getFields().getStringField("ts");
      if (nts1 != null)
        ts1 = nts1.getTimestamp();

      LabeledInt nit1 = getFields().getTimeField("td");
      if (nit1 != null)
        td1 = nit1.getSize();

      sessionActive = false;
      // A null quote or a null condition leaves the session inactive, giving "S".
      if ((q != null ? q.getMarketCondition() : null) != null) {
        char code = q.getMarketCondition().getFlag();
        if (code == 'P' || code == 'Q')
          sessionActive = false;
        else
          sessionActive = true;
      }

      setString("session_status",
              sessionActive ? "T" : "S");
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(),
                           "step 2 when updating the last offline descriptor for " +
                           getContract());
    }

    // All four values must be positive; count and start time are fixed when the window is first
    // made, while later calls only move step and end time.
    if (td > 0 && ts > 0 && td1 > 0 && ts1 > 0) {
      if (offlineDescriptor == null) {
        offlineDescriptor = new TimeWindow();
        offlineDescriptor.setCount(td);
        offlineDescriptor.setStartTime(ts);
      }

      offlineDescriptor.setStep(td1);
      offlineDescriptor.setEndTime(ts1);
    }

    if (q != null) {
      try {
        Session2 s = q.getCombinedSession();
        // A null session here throws, which the catch below reports.
        if (s.getLast() != 0 && s.getHigh() != 0 &&
            s.getLow() != 0)
          notifyListeners();
      }
      catch (Exception e) {
        ErrorReporter.report(e, getClass());
      }
    }
  }

  /**
  * Updates the quote dataset.
  * @param q Quote
  */
  public void updateQuote(Quote q) {
    try {
      applyQuote(q);
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "update quote ds");
    }

    // Runs even when applyQuote failed partway, so the fields set before the failure are still
    // sent.
    notifyListeners();
  }

  private void applyQuote(Quote q) {
    boolean changed = false;

    Session2 s = q.getCombinedSession();
    double prev = Double.NaN;
    double last = s.getLast();
    // A zero last price falls back to the previous session's last price.
    if (Double.compare(0, last) == 0)
      last = q.getPreviousSession().getLast();
    if (lastPrice != last) {
      changed = true;
      setPrice("ls", lastPrice = last);
    }

    double hgPrice = s.getHigh();
    if (lastHigh != hgPrice) {
      changed = true;
      setPrice("hg", lastHigh = hgPrice);
    }

    double lwPrice = s.getLow();
    if (lastLow != lwPrice) {
      changed = true;
      setPrice("lw", lastLow = lwPrice);
    }

    double open1 = s.getOpen();
    if (lastOpen != open1) {
      changed = true;
      setPrice("op1", lastOpen = open1);
    }

    double open2 = s.getOpen2();
    // Not cached, so any nonzero value counts as a change on every update.
    if (Double.compare(0, open2) != 0) {
      changed = true;
      setPrice("op2", open2);
    }

    double closeSession = s.getClose();
    // A zero close falls back to the session's previous price.
    if (Double.compare(0, closeSession) == 0)
      closeSession = s.getPrevious();
    if (lastClose != closeSession) {
      changed = true;
      setPrice("cl1", lastClose = closeSession);
    }

    double closeSession2 = s.getClose2();
    if (Double.compare(0, closeSession2) != 0) {
      changed = true;
      setPrice("cl2", closeSession2);
    }

    boolean active = true;
    if (q.getMarketCondition() != null) {
      char code = q.getMarketCondition().getFlag();
      if (code == 'P' || code == 'Q')
        active = false;
    }

    setString("session_status",
            active ? "T" : "S");

    double ps = s.getPrevious();
    // For example, when the flag moves from an active code to 'P', the previous price is written
    // as "st".
    if (sessionActive && !active) {
      changed = true;
      setPrice("st", ps);
    }

    if (previousPs != ps) {
      changed = true;
      setPrice("ps", previousPs = ps);
    }

    sessionActive = active;

    Contract c = getContract();
    // Index contracts get no trade size, volume, bid or ask fields.
    if (! (c instanceof IndexContract)) {
      long size = s.getTradeSize();
      if (size != 0)
        setLong("lssz", size);

      setLong("vl", s.getVolume());
    }

    long oi = s.getOpenInterest();
    if (Double.compare(0, oi) != 0) {
      changed = true;
      setLong("oi", oi);
    }

    double netChange = Double.NaN;
    netChange = q.getChange();
    // A change in net change alone does not set changed, so it does not refresh "ts".
    if (lastNetChange != netChange)
      setPrice("nc", lastNetChange = netChange);

    CalendarClock cc = CalendarClock.getServerCalendar();

    long timestamp = s.getTimestamp();
    // A trade stamped 14:30:00 gets the offset added; one stamped exactly 00:00:00 is kept as a
    // plain date.
    if (changed || lastTimestamp == 0) {
      lastTimestamp = timestamp;

      cc.setTimeInMillis(timestamp);
      if (cc.get(Calendar.HOUR_OF_DAY) != 0 ||
          cc.get(Calendar.MINUTE) != 0 ||
          cc.get(Calendar.SECOND) != 0)
        timestamp += timeOffset;

      setTimestamp("ts", timestamp);
    }

    // The session stamp is refreshed only for special-code quotes or when no stamp exists yet.
    if (q.isSpecialCode() || lastSessionTimestamp == 0) {
      long ts = s.getTradeTime();
      if (ts == 0)
        lastSessionTimestamp = timestamp;
      else
        lastSessionTimestamp = ts;

      cc.setTimeInMillis(ts);
      if (cc.get(Calendar.HOUR_OF_DAY) != 0 ||
          cc.get(Calendar.MINUTE) != 0 ||
          cc.get(Calendar.SECOND) != 0)
        ts += timeOffset;

      if (ts != 0)
        setTimestamp("lsts", ts);
    }

    // return the clock to the shared pool
    CalendarClock.setServerCalendar(cc);

    if (! (c instanceof IndexContract)) {
      // Written on every update without comparing to earlier values.
      setPrice("bd", q.getBid());
      setLong("bdsz", q.getBidSize());
      setPrice("ak", q.getAsk());
      setLong("aksz", q.getAskSize());
    }
  }

  /**
   * Clears the last trade and session stamps, so the next update stamps the quote afresh.
   */
  public void resetTimestamp() {
    lastSessionTimestamp = lastTimestamp = 0;
  }

  @Override
  public TimeWindow getThread() {
    // Null until initQuote has seen positive "ts" and "td" values, and again after halt.
    return offlineDescriptor;
  }

  @Override
  public void halt() {
    offlineDescriptor = null;
  }

  @Override
  public boolean checkFormatChanged() {
    return false;
  }
}
