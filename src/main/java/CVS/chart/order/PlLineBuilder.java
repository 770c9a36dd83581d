/*
 * Collects P/L lines for the chart from the account's closing orders and the positions they
 * closed. Setting the series or the trades triggers rebuild. rebuild builds a fresh list before
 * taking the lock when the setting is enabled, then under the list's monitor releases the old
 * lines and swaps in the new ones. buildLines returns null whenever any input is missing, which
 * leaves the list empty. Each line joins the bars found for two orders' timestamps and carries a
 * Money value from the instrument.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.q.c.r.b.cache.Instrument;
import CVS.q.c.r.b.cache.OrderView2;
import CVS.q.c.r.b.cache.PositionSide;
import CVS.q.c.r.b.cache.PositionView;
import CVS.orderentry2.AggregatedPosition;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.OrderEntry;
import CVS.contract.Money;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Builds the profit / loss lines between the entry and exit orders of the trades.
 */
class PlLineBuilder extends LifecycleObject
{
  /**
   * Instrument that turns summed quantities into Money; null after release.
   */
  private Instrument source;
  private OrderEntryDataSource data;
  private AbstractChart series;
  private PositionView trades;
  private PlLineStyle settings;
  /**
   * Owned lines; rebuild and release change them only while holding this list's monitor.
   */
  private ObjectList lines;
  
  
  public PlLineBuilder(Instrument source, OrderEntryDataSource data, PlLineStyle settings)
  {
    super();
    this.source = source;
    this.data = data;
    this.settings = settings;
    this.lines = new ObjectList();
  } // constructor
  
  
  /**
   * Free the object from the memory.
   */
  @Override
  public void release()
  {
    if (isReleased())
      return;
    // Each line is released before the list, which also frees any tooltip a line holds.
    synchronized (lines)
    {
      for (PlLine line : (Iterable<PlLine>) lines)
        line.release();
      lines.release();
    }
    this.settings = null;
    this.data = null;
    this.source = null;
    super.release();
  } // release
  
  
  public void setSeries(AbstractChart series)
  {
    this.series = series;
    rebuild();
  } // setSeries
  
  
  public void setTrades(PositionView trades)
  {
    this.trades = trades;
    rebuild();
  } // setTrades
  
  
  /**
   * Access to the list of P/L lines.
   *
   * @return the list of lines
   */
  public ObjectListView getLines()
  {
    return lines.getView();
  } // getLines
  
  
  private void rebuild()
  {
    // The new set is built before the lock is taken, so the lock covers only the swap; with the
    // setting off, newLines is null and the list ends up empty.
    ObjectList newLines = settings.isEnabled(SettingKey.SHOW_PL_LINES) ? buildLines() : null;
    synchronized (lines)
    {
      for (PlLine line : (Iterable<PlLine>) lines)
        line.release();
      lines.clear();
      if (newLines != null)
      {
        // Entries are copied in from the temporary list's view before that temporary list is
        // released.
        lines.addAll(newLines.getView());
        newLines.release();
      }
    }
  } // rebuild
  
  
  private ObjectList buildLines()
  {
    // Each field is read into a local once; any null input returns null, so rebuild leaves no
    // lines.
    Instrument source = this.source;
    if (source == null)
      return null;
    AbstractChart series = this.series;
    if (series == null)
      return null;
    PositionView trades = this.trades;
    if (trades == null)
      return null;
    OrderEntryDataSource data = this.data;
    if (data == null)
      return null;
    // Without an account snapshot there are no order positions to pair.
    ContractProfitEngine engine = data.getAccountSnapshot();
    if (engine == null)
      return null;
    PlLineStyle settings = this.settings;
    if (settings == null)
      return null;
    // One trade may add several lines, one for each item getOrderPositions returns.
    ObjectList aux = new ObjectList(trades.size());
    try
    {
      SeriesCollection bars = series.getBars();
      for (int i = 0; i < trades.size(); i++)
      {
        OrderView2 exitOrderView = trades.get(i);
        // Short-side entries are skipped.
        if (exitOrderView.getSide() == PositionSide.SHORT)
          continue;
        ObjectListView exitPositions = engine.getOrderPositions(exitOrderView.getOrder());
        if ((exitPositions == null) || (exitPositions.size() == 0))
          continue;
        // An exit order whose time maps to no bar is skipped before any per-item work.
        PriceBar exitPoint = lookupPrice(series, bars, exitOrderView.getOrder().getTimestamp().getTime());
        if (exitPoint == null)
          continue;
        for (OrderEntryItem exitOrderPositionItem : (Iterable<OrderEntryItem>) exitPositions)
        {
          // Both partial results are requested for the same quantity, the one on the pairing item.
          AggregatedPosition entryPosition = engine.getPartialProfit(exitOrderPositionItem.getOrder(), exitOrderPositionItem.getQuantity(), true);
          AggregatedPosition exitPosition = engine.getPartialProfit(exitOrderView.getOrder(), exitOrderPositionItem.getQuantity(), true);
          if ((entryPosition == null) || (exitPosition == null))
            continue;
          Money profit = source.toNotional(exitPosition.getQuantity() + entryPosition.getQuantity());
          // Both aggregates are released as soon as the Money value is computed.
          entryPosition.release();
          exitPosition.release();
          PriceBar openPoint = findPrice(series, exitOrderPositionItem.getOrder());
          PriceBar closePoint = findPrice(series, exitOrderView.getOrder());
          if ((openPoint == null) || (closePoint == null))
            continue;
          double openPrice = exitOrderPositionItem.getOrder().getQuantity();
          double closePrice = exitOrderView.getOrder().getQuantity();
          int qty = exitOrderPositionItem.getQuantity();
          PlLine aux0 = new PlLine(qty, closePoint, closePrice, openPoint, openPrice, profit, settings);
          aux.add(aux0);
        } // for
      } // for
    }
    catch (Throwable e)
    {
      // Any failure is reported, and the lines gathered so far are still returned.
      ErrorReporter.report(e, getClass(), "Chart - build the PL lines set");
    }
    return aux;
  } // buildLines
  
  
  private PriceBar findPrice(AbstractChart series, OrderEntry order)
  {
    return lookupPrice(series, series.getBars(), order.getTimestamp().getTime());
  } // findPrice
  
  
  /**
   * Bar at the given time, or the last bar if the time lies after it.
   */
  private PriceBar lookupPrice(AbstractChart series, SeriesCollection data, long timestamp)
  {
    PriceBar priceBar = null;
    // A negative index means the chart has no bar for this timestamp, and the fallback below
    // applies.
    int index = series.getChartDrawer().indexOf(timestamp);
    if (index >= 0)
      priceBar = data.get(index);
    // Fallback: a time later than the last bar's openInterest maps to the last bar; other
    // unmatched times give null.
    if (priceBar == null)
    {
      PriceBar dateTimeBase = data.last();
      if (dateTimeBase != null)
      {
        if (timestamp > dateTimeBase.openInterest)
          priceBar = dateTimeBase;
      }
    }
    return priceBar;
  } // lookupPrice
  
} // class
