/*
 * Serves the chart of a single stored run as a chart data source. Every series request, whatever
 * symbol, period or range it names, is answered with the chart series held by the owning history
 * entry; single-bar and point-and-figure requests get null. Each series handed out is kept in a
 * list and released along with the provider. The owner field also serves as the released flag:
 * release() clears it while holding the list's lock, and createSeries checks it both before and
 * under that lock.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.chart.provider.ChartsDataSource;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.IntervalSource;
import CVS.quotes.RangeUnit;
import CVS.quotes.ReportBarReader;
import CVS.quotes.RefreshMode;

/**
 * Chart data source that serves the chart of a stored run.
 */
class HistoryProvider extends LifecycleObject implements ChartsDataSource
{
  private HistoryEntry owner;
  /**
   * Series handed out by createSeries. This list's monitor also guards the clearing of owner.
   */
  private ObjectList series;

  public HistoryProvider(HistoryEntry owner)
  {
    this.owner = owner;
    this.series = new ObjectList(1);
  }

  @Override
  public void release()
  {
    if (isReleased2())
    {
      return;
    }
    // Holding the lock keeps a concurrent createSeries from adding a series between the release of
    // the list and the clearing of owner.
    synchronized (series)
    {
      for (Object item : series)
      {
        ChartSeries tempPositions = (ChartSeries) item;
        tempPositions.release();
      }
      series.release();
      // Clearing owner inside the lock is what the second check in createSeries sees.
      owner = null;
    }
    super.release();
  }

  @Override
  public String generateRequestId(Contract symbol)
  {
    // The id depends only on the symbol's name; for example, a symbol named ES gives hist-ES.
    return "hist-" + symbol.getName();
  }

  @Override
  public ReportBarReader requestData(String requestId,
                                     Contract symbol,
                                     BarType2 period,
                                     int periodMultiplier,
                                     RangeUnit rangeType,
                                     long rangeLength,
                                     RefreshMode streamMode)
  {
    // Request id, range, refresh mode and alignment flags do not affect the answer; all three
    // series request variants end in createSeries.
    return createSeries(requestId, symbol, period, periodMultiplier);
  }

  @Override
  public ReportBarReader requestDataWithAlignment(String requestId,
                                                  Contract symbol,
                                                  BarType2 period,
                                                  int periodMultiplier,
                                                  RangeUnit rangeType,
                                                  long rangeLength,
                                                  RefreshMode streamMode,
                                                  boolean skipMissing,
                                                  boolean alignData,
                                                  int dataDelay)
  {
    return createSeries(requestId, symbol, period, periodMultiplier);
  }

  @Override
  public ReportBarReader requestDataWithContinuation(String requestId,
                                                     Contract continuousSymbol,
                                                     BarType2 period,
                                                     int periodMultiplier,
                                                     RangeUnit rangeType,
                                                     long rangeLength,
                                                     RefreshMode streamMode,
                                                     boolean skipMissing,
                                                     int dataDelay,
                                                     FutureMonthCode rolloverMonth,
                                                     boolean forceMultiple,
                                                     Boolean forceBackAdjust)
  {
    // The continuous symbol is passed on as the symbol argument, which createSeries does not use;
    // rollover and adjustment settings are dropped here.
    return createSeries(requestId, continuousSymbol, period, periodMultiplier);
  }

  @Override
  public DailyBarRecord requestBarData(Contract symbol,
                                       BarType2 period,
                                       int periodMultiplier,
                                       RangeUnit rangeType,
                                       long rangeLength,
                                       RefreshMode streamMode,
                                       boolean barShift)
  {
    // Routed to createBarData, which returns null whatever the arguments; the two other bar-data
    // variants do the same.
    return createBarData(symbol, period, periodMultiplier);
  }

  @Override
  public DailyBarRecord requestBarDataWithAlignment(Contract symbol,
                                                    BarType2 period,
                                                    int periodMultiplier,
                                                    RangeUnit rangeType,
                                                    long rangeLength,
                                                    RefreshMode streamMode,
                                                    boolean barShift,
                                                    boolean skipMissing,
                                                    boolean alignData,
                                                    int dataDelay)
  {
    return createBarData(symbol, period, periodMultiplier);
  }

  @Override
  public DailyBarRecord requestBarDataWithContinuation(Contract continuousSymbol,
                                                       BarType2 period,
                                                       int periodMultiplier,
                                                       RangeUnit rangeType,
                                                       long rangeLength,
                                                       RefreshMode streamMode,
                                                       boolean barShift,
                                                       boolean skipMissing,
                                                       int dataDelay,
                                                       FutureMonthCode rolloverMonth,
                                                       boolean forceMultiple,
                                                       Boolean forceBackAdjust)
  {
    return createBarData(continuousSymbol, period, periodMultiplier);
  }

  private DailyBarRecord createBarData(Contract symbol,
                                       BarType2 period,
                                       int periodMultiplier)
  {
    // single bar requests are not served
    return null;
  }

  @Override
  public IntervalSource requestPFData(String requestId,
                           Contract symbol,
                           double boxSize,
                           int reversal,
                           RefreshMode streamMode)
  {
    // point and figure requests are not served
    return null;
  }

  private ReportBarReader createSeries(String requestId,
                                       Contract symbol,
                                       BarType2 period,
                                       int periodMultiplier)
  {
    // A local copy means the null check and the getPositions call work on the same reference, even
    // if release clears the field in between.
    HistoryEntry tempOwner = owner;
    if (tempOwner == null)
    { // already released
      return null;
    }
    // Fetched outside the lock; the requested symbol and period are not compared with the stored
    // series.
    ChartSeries chartSeries = tempOwner.getPositions();
    synchronized (series)
    {
      // Recheck under the lock: if release ran after the first check, the list has already been
      // freed, so the series just obtained is released here instead of being added.
      if (owner == null)
      { // released meanwhile
        if (chartSeries != null)
        {
          chartSeries.release();
        }
        return null;
      }
      series.add(chartSeries); // released together with this provider
    }
    // The same series object that is tracked in the list goes back to the caller.
    return chartSeries;
  }
}
