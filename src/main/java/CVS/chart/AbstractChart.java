/*
 * Keeps the price bars of one charted series in a PointStore and exposes them through a
 * RecordCursor. Every add, update and removal is passed on to registered DataSetListener modules,
 * and each module call is guarded so that one failing module does not stop the rest. Single-bar
 * updates and batches are buffered by setCurrentPoint and addPoints, then delivered by
 * flushPendingPoint. Subclasses load data through prepareLoad, reload and the abstract hooks. This
 * class adds a delayed reload task, optional trimming of old bars, the visible min/max, time
 * lookups by binary search, and a renderer chosen from the instrument settings. markDone releases
 * all of it, but only once the lifecycle is no longer started.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.test.InstanceMonitor;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.ScheduledTask;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.chart.options.ChartOptions;
import CVS.properties.PropertyContainer;
import CVS.xml.XmlNode;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Vector;

public abstract class AbstractChart
  extends Lifecycle
  implements DataSetProvider
{
  /**
   * Fixed at construction: the price code, point size, display name and session options are all
   * read from this descriptor.
   */
  private SeriesDescriptor symbolInfo;
  ChartSettings2 instrument;
  /**
   * Caches the result of getFeedType: -1 means not yet worked out, and afterwards it holds 0 or 1.
   */
  private byte cachedFeedType;
  private ScrollForwardListener dataListener;
  private InfoBoxPropertyListener viewListener;
  private SyncAdapter pointHandler;
  private PointStore barStorage;
  private ObjectList moduleListeners;
  /**
   * The bar whose change is waiting to go out as a single onBarUpdated call; flushPendingPoint
   * clears it.
   */
  private PriceBar currentPoint;
  /**
   * Bars queued by addPoints for one batched onBarsUpdated call. Every access locks on this
   * Vector, so a producer and a flush can run on different threads.
   */
  private Vector pendingPoints;
  /**
   * Starts at 1 and is only read, through getUpdateCounter, in this class.
   */
  private long updateCounter;
  /**
   * Both extremes stay NaN until updateMinMax runs; after that they can also be an infinity, if
   * every scanned bar had NaN highs or lows.
   */
  private double minValue;
  private double maxValue;
  /**
   * Chosen in setInstrument from the series name, and null for any name other than High, Low, Open
   * or Close.
   */
  private PriceExtractor valueFunction;
  private PlotItem dataView;
  private RecordCursor chartData;
  /**
   * Only set by markFinished while computed is false, which within loadData is the span of
   * prepareLoad.
   */
  private boolean finished;
  /**
   * False while loadData runs prepareLoad and true once it returns; isComplete needs this true and
   * finished false.
   */
  private boolean computed;
  private ObjectList dataViewListeners;
  private ChartSurface chartSettings;
  /**
   * Bar length in minutes, from the data timestamp option in milliseconds: for example, 300000 ms
   * / 60000 gives 5.
   */
  private int barMinutes;
  private TimeIndexer chartDrawer;
  /**
   * Runs first after 500 ms and then every 500 ms on the default timer group, until markDone
   * cancels it.
   */
  private ScheduledTask refreshTimer;
  /**
   * Together with lastRenderedCount, this is the baseline that onPointAppended uses to estimate
   * bar arrivals per minute; markLoadStart and each trim reset both.
   */
  private long lastRenderTime;
  private long lastRenderedCount;
  /**
   * The earliest reload time requested since the current task was started, passed to reload
   * together with pendingReloadCount.
   */
  private long pendingReloadTime;
  
  /**
   * The session flags are derived exactly as in prepareSession. rendererSettings must exist before
   * setInstrument, which reads it to pick the value extractor and build dataView. The settings
   * change listener is attached only afterwards, to the instrument just installed.
   */
  AbstractChart(SeriesDescriptor symbolInfo, ChartSettings2 instrument)
  {
    // Matches the release call in finalize, so the monitor sees creation and release per class.
    InstanceMonitor.getInstance().onInstanceCreated(getClass());
    
    this.symbolInfo = symbolInfo;
    this.instrument = instrument;
    this.rendererSettings = new ChartSeriesSource();
    
    this.dayOnly = ChartOptions.isIntervalRestricted(getSymbolInfo());
    this.extendedHours = ChartOptions.isExempt(getSymbolInfo());
    
    // Trading is on for exempt symbols even without realtime data; whenever it is off,
    // getBarMinutes reports 0.
    this.tradingFlag = ((this.extendedHours) || (ChartOptions.hasRealtimeData(getSymbolInfo())));
    
    this.barMinutes = ((int)(ChartOptions.getDataTimestamp(getSymbolInfo()) / 60000L));
    
    this.viewListener = null;
    
    this.finished = false;
    this.computed = false;
    this.cachedFeedType = -1;
    
    this.barStorage = new PointStore();
    this.pointHandler = new SyncAdapter(this);
    
    this.currentPoint = null;
    this.pendingPoints = new Vector(1);
    this.moduleListeners = new ObjectList(1);
    
    this.refreshTimer = new ChartRefreshAdapter(this);
    TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(this.refreshTimer, 500L, 500L);
    
    this.updateCounter = 1L;
    this.minValue = (this.maxValue = Double.NaN);
    this.chartData = new RecordCursor(this.barStorage);
    this.dataViewListeners = new ObjectList(1);
    this.autoUpdate = false;
    this.chartDrawer = null;
    this.chartSettings = null;
    
    // instrument was assigned above, and setInstrument assigns it again while building dataView,
    // the value extractor and the view listener.
    setInstrument(instrument);
    
    this.dataListener = new ScrollForwardListener(this);
    this.instrument.getSettings().addChangeListener(this.dataListener);
  }
  
  @Override
  protected void finalize()
  {
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
  }
  
  /**
   * Empty here. Because it runs inside loadData while computed is false, a markFinished call from
   * an override takes effect.
   */
  protected void prepareLoad(ModeFlags flags) {}
  
  protected void markLoadStart()
  {
    // Bars counted from this moment on are treated by the trimming in onPointAppended as having
    // arrived since this time.
    this.lastRenderTime = System.currentTimeMillis();
    this.lastRenderedCount = getBars().size();
  }
  
  @Override
  public void markDone()
  {
    // While the lifecycle still reports started, nothing is released and super.markDone never
    // runs, so callers must stop the chart first.
    if (isStarted()) {
      return;
    }
    this.chartSettings = null;
    this.chartDrawer = null;
    
    // The plot listener is detached before dataView is released further down, and the reload task
    // and refresh timer are cancelled before storage is released.
    this.dataViewListeners.release();
    if (this.viewListener != null)
    {
      if (this.dataView != null) {
        this.dataView.getListeners().removeListener(this.viewListener);
      }
      this.viewListener = null;
    }
    if (this.reloadTask != null)
    {
      cancelReloadTask();
      this.reloadTask = null;
    }
    this.refreshTimer.cancelSafely();
    
    // From here on, getPointHandler returns null, and after the block below getInstrument does
    // too.
    this.pointHandler = null;
    
    this.barStorage.release();
    this.moduleListeners.release();
    this.pendingPoints.clear();
    if (this.instrument != null)
    {
      this.instrument.getSettings().removeChangeListener(this.dataListener);
      this.instrument = null;
    }
    this.chartData.release();
    if (this.dataView != null)
    {
      this.dataView.release();
      this.dataView = null;
    }
    // Base teardown runs last, after every resource held here has been released.
    super.markDone();
  }
  
  public SeriesDescriptor getSymbolInfo()
  {
    return this.symbolInfo;
  }
  
  /**
   * currentPoint is read and cleared before firing, so a listener that triggers another flush
   * cannot deliver the same bar twice. The batch is sent while holding the lock, so addPoints on
   * another thread waits until it has been delivered and cleared.
   */
  final void flushPendingPoint()
  {
    PriceBar lastPoint = this.currentPoint;
    this.currentPoint = null;
    if (lastPoint != null) {
      fireChartPointUpdated(lastPoint);
    }
    synchronized (this.pendingPoints)
    {
      if (this.pendingPoints.size() > 0)
      {
        fireChartPointsUpdated(this.pendingPoints);
        
        this.pendingPoints.clear();
      }
    }
  }
  
  public void setCurrentPoint(PriceBar point)
  {
    // Switching to a different bar first delivers the old one and any queued batch. Setting the
    // same bar again flushes nothing and may only re-announce it below.
    if (this.currentPoint != point) {
      flushPendingPoint();
    }
    this.currentPoint = point;
    // Identity check against the newest stored bar: only the latest bar gets an immediate
    // onBarReplaced, while older bars wait for the next flush.
    if (point == this.barStorage.getSeries().last()) {
      fireLastPointUpdated(point);
    }
  }
  
  public void addPoints(ObjectListView points)
  {
    // The counter advances inside the lock. Vector.indexOf compares with equals, so a bar already
    // queued, in this call or an earlier one, is not queued again before the next flush.
    for (int i = 0; i < points.size();)
    {
      PriceBar point = (PriceBar)points.get(i);
      synchronized (this.pendingPoints)
      {
        if (this.pendingPoints.indexOf(point) < 0) {
          this.pendingPoints.addElement(point);
        }
        i++;
      }
    }
    PriceBar lastPoint = null;
    synchronized (this.pendingPoints)
    {
      if (this.pendingPoints.size() > 0) {
        lastPoint = (PriceBar)this.pendingPoints.lastElement();
      }
    }
    // As in setCurrentPoint, only a queue ending in the newest stored bar triggers an immediate
    // onBarReplaced.
    if ((lastPoint != null) && (lastPoint == this.barStorage.getSeries().last())) {
      fireLastPointUpdated(lastPoint);
    }
  }
  
  public void addModule(DataSetListener module)
  {
    this.moduleListeners.add(module);
  }
  
  public void removeModule(DataSetListener module)
  {
    // Matches by identity, so an equal but distinct listener object stays registered.
    this.moduleListeners.removeIdentity(module);
  }
  
  /**
   * Every fire method here follows one pattern: walk moduleListeners by index, skip null slots,
   * and report any exception through ErrorReporter so the remaining modules are still called.
   */
  protected void fireChartPointUpdated(PriceBar point)
  {
    for (int i = 0; i < this.moduleListeners.size(); i++)
    {
      DataSetListener module = (DataSetListener)this.moduleListeners.get(i);
      if (module != null) {
        try
        {
          module.onBarUpdated(point);
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - chartPointUpdated" + point);
        }
      }
    }
  }
  
  protected void fireContractUpdated()
  {
    for (int i = 0; i < this.moduleListeners.size(); i++)
    {
      DataSetListener module = (DataSetListener)this.moduleListeners.get(i);
      if (module != null) {
        try
        {
          module.onChanged();
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - contractUpdated");
        }
      }
    }
  }
  
  protected void fireChartPointAdded(PriceBar point)
  {
    // The cursor's selection is refreshed before any module hears of the new bar.
    this.chartData.refreshSelection();
    for (int i = 0; i < this.moduleListeners.size(); i++)
    {
      DataSetListener module = (DataSetListener)this.moduleListeners.get(i);
      if (module != null) {
        try
        {
          module.onBarAdded(point);
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - chartPointAdded" + point);
        }
      }
    }
  }
  
  protected void fireChartPointRemoved(PriceBar point)
  {
    // A single removal refreshes the selection only when the bar is in the visible plot model,
    // while the batch form below always refreshes.
    if (chartData.getPlotModel().indexOf(point) >= 0) {
      this.chartData.refreshSelection();
    }
    for (int i = 0; i < this.moduleListeners.size(); i++)
    {
      DataSetListener module = (DataSetListener)this.moduleListeners.get(i);
      if (module != null) {
        try
        {
          module.onBarRemoved(point);
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - chartPointRemoved" + point);
        }
      }
    }
  }
  
  protected void fireChartPointsUpdated(Vector points)
  {
    // An empty batch is not sent to any module.
    if (points.size() == 0) {
      return;
    }
    for (int i = 0; i < this.moduleListeners.size(); i++)
    {
      DataSetListener module = (DataSetListener)this.moduleListeners.get(i);
      if (module != null) {
        try
        {
          module.onBarsUpdated(points);
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - chartPointUpdated" + points);
        }
      }
    }
  }
  
  protected void fireChartPointsAdded(Vector points)
  {
    this.chartData.refreshSelection();
    for (int i = 0; i < this.moduleListeners.size(); i++)
    {
      DataSetListener module = (DataSetListener)this.moduleListeners.get(i);
      if (module != null) {
        try
        {
          module.onBarsAdded(points);
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - chartPointAdded" + points);
        }
      }
    }
  }
  
  protected void fireChartPointsRemoved(Vector points)
  {
    this.chartData.refreshSelection();
    for (int i = 0; i < this.moduleListeners.size(); i++)
    {
      DataSetListener module = (DataSetListener)this.moduleListeners.get(i);
      if (module != null) {
        try
        {
          module.onBarsRemoved(points);
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - chartPointRemoved" + points);
        }
      }
    }
  }
  
  protected void fireLastPointUpdated(PriceBar point)
  {
    for (int i = 0; i < this.moduleListeners.size(); i++)
    {
      DataSetListener module = (DataSetListener)this.moduleListeners.get(i);
      if (module != null) {
        try
        {
          module.onBarReplaced(point);
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - chartLastPointUpdated" + point);
        }
      }
    }
  }
  
  public SeriesAccessor getStartTime()
  {
    // getStartTime and getSeries hand out the same cursor object.
    return this.chartData;
  }
  
  @Override
  public SeriesAccessor getSeries()
  {
    return this.chartData;
  }
  
  @Override
  public double getPointValue(Object point)
  {
    PriceBar barPoint = (PriceBar)point;
    // Delegates to the extractor picked in setInstrument for the current series name.
    return this.valueFunction.extract(barPoint);
  }
  
  @Override
  public double getHighValue(Object point)
  {
    PriceBar barPoint = (PriceBar)point;
    // The OHLC getters answer NaN for a null bar; PriceBar's first and last fields hold open and
    // close.
    if (barPoint == null) {
      return Double.NaN;
    }
    return barPoint.high;
  }
  
  @Override
  public double getLowValue(Object point)
  {
    PriceBar barPoint = (PriceBar)point;
    if (barPoint == null) {
      return Double.NaN;
    }
    return barPoint.low;
  }
  
  @Override
  public double getOpenValue(Object point)
  {
    PriceBar barPoint = (PriceBar)point;
    if (barPoint == null) {
      return Double.NaN;
    }
    return barPoint.first;
  }
  
  @Override
  public double getCloseValue(Object point)
  {
    PriceBar barPoint = (PriceBar)point;
    if (barPoint == null) {
      return Double.NaN;
    }
    return barPoint.last;
  }
  
  public double getMinValue()
  {
    return this.minValue;
  }
  
  public double getMaxValue()
  {
    return this.maxValue;
  }
  
  /**
   * Scans the visible bars plus the one just before and the one just after them. For example, with
   * visible highs 10 and 12 and a preceding bar with high 15, maxValue becomes 15.
   */
  public void updateMinMax()
  {
    double minV = Double.NaN;
    double maxV = Double.NaN;
    try
    {
      ObjectListView chartPoints = this.chartData.getPlotModel();
      if (chartPoints.size() == 0)
      {
        // nothing visible: use the last few stored bars
        minV = Double.POSITIVE_INFINITY;
        maxV = Double.NEGATIVE_INFINITY;
        SeriesCollection allPoints = this.barStorage.getSeries();
        int count = allPoints.size();
        // At most the five newest stored bars are scanned, newest first; with no bars at all, both
        // extremes end as NaN.
        int size = Math.min(5, count);
        for (int i = 0; i < size; i++)
        {
          PriceBar barPoint = allPoints.get(count - i - 1);
          maxV = maxWith(maxV, barPoint);
          minV = minWith(minV, barPoint);
        }
        if (size == 0) {
          minV = maxV = Double.NaN;
        }
        this.minValue = minV;
        this.maxValue = maxV;
        
        return;
      }
      Object startPoint = chartPoints.first();
      Object endPoint = chartPoints.last();
      
      // getRawValue with offsets -1 and 1 yields the neighbouring bars, or null at either end of
      // the series.
      Object beforePoint = this.chartData.getRawValue(startPoint, -1);
      Object afterPoint = this.chartData.getRawValue(endPoint, 1);
      
      maxV = Double.NEGATIVE_INFINITY;
      minV = Double.POSITIVE_INFINITY;
      for (int i = 0; i < chartPoints.size(); i++)
      {
        PriceBar barPoint = (PriceBar)chartPoints.get(i);
        
        maxV = maxWith(maxV, barPoint);
        minV = minWith(minV, barPoint);
      }
      if (beforePoint != null)
      {
        PriceBar barPoint = (PriceBar)beforePoint;
        
        maxV = maxWith(maxV, barPoint);
        minV = minWith(minV, barPoint);
      }
      if (afterPoint != null)
      {
        PriceBar barPoint = (PriceBar)afterPoint;
        
        maxV = maxWith(maxV, barPoint);
        minV = minWith(minV, barPoint);
      }
    }
    catch (Throwable e) {}
    this.minValue = minV;
    this.maxValue = maxV;
  }
  
  protected double minWith(double min, PriceBar point)
  {
    double pointLow = point.low;
    // NaN lows are skipped, so if all lows are NaN the minimum stays +infinity. Double.compare
    // also orders -0.0 below 0.0.
    if ((!Double.isNaN(pointLow)) && (Double.compare(min, pointLow) > 0)) {
      min = pointLow;
    }
    return min;
  }
  
  protected double maxWith(double max, PriceBar point)
  {
    double pointHigh = point.high;
    if ((!Double.isNaN(pointHigh)) && (Double.compare(max, pointHigh) < 0)) {
      max = pointHigh;
    }
    return max;
  }
  
  protected void setMaxValue(double maxValue)
  {
    this.maxValue = maxValue;
  }
  
  public PlotItem getDataView()
  {
    return this.dataView;
  }
  
  public RangeSelector getChartData()
  {
    return this.chartData;
  }
  
  public long getUpdateCounter()
  {
    return this.updateCounter;
  }
  
  public PointStore getBarStorage()
  {
    return this.barStorage;
  }
  
  public SeriesCollection getBars()
  {
    return this.barStorage.getSeries();
  }
  
  protected void onPointAppended(PriceBar barPoint)
  {
    // Pending updates are delivered first, so modules see changes to older bars before they see
    // the addition. Then comes the append, followed by onBarAdded and onBarReplaced for the new
    // bar.
    flushPendingPoint();
    
    addToStorage(barPoint);
    
    fireChartPointAdded(barPoint);
    fireLastPointUpdated(barPoint);
    if (isTrimmingEnabled())
    {
      SeriesCollection allPoints = this.barStorage.getSeries();
      
      // Trimming is off unless a subclass enables it; the default limit is 50000 bars.
      int extaPoints = getMaxBars();
      if (allPoints.size() > extaPoints)
      {
        // drop the oldest bars; the batch size follows the recent arrival rate
        long curtime = System.currentTimeMillis();
        double numData = Math.max(allPoints.size() - this.lastRenderedCount, 0L) * 1.0D;
        double renderInterval = Math.max(curtime - this.lastRenderTime, 0L) / 1000.0D;
        
        // With the default limit of 50000, the batch is clamped between 500 (1%) and 2000 (4%)
        // bars.
        int maxPoints = Math.round(extaPoints * 0.04F);
        int minPoints = Math.round(extaPoints * 0.01F);
        int scrollSize = maxPoints;
        if (renderInterval > 0.0D)
        {
          // Arrivals per minute: 10 new bars over 5 s gives 10 / 5 * 60 = 120, which is clamped up
          // to 500. With no elapsed time, the batch stays at the 4% maximum.
          double bpsToUpdate = numData / renderInterval * 60.0D;
          int newScrollSize = (int)Math.round(bpsToUpdate);
          if (newScrollSize > maxPoints) {
            newScrollSize = maxPoints;
          }
          if (newScrollSize < minPoints) {
            newScrollSize = minPoints;
          }
          scrollSize = newScrollSize;
        }
        SeriesAccessor dataAccessor = getStartTime();
        // For example, 50010 bars, a batch of 500 and a limit of 50000 give 50010 + 500 - 50000 =
        // 510 bars cut from the front.
        int scrollStart = allPoints.size() + scrollSize - extaPoints;
        Vector scrollPoints = new Vector(scrollStart);
        for (int i = 0; i < scrollStart; i++) {
          scrollPoints.addElement(allPoints.get(i));
        }
        // The cut is extended past scrollStart for as long as the cursor reports the next bar
        // valid, and it stops at the first invalid one.
        for (int i = scrollStart; i < allPoints.size(); i++)
        {
          PriceBar extaPoint = allPoints.get(i);
          
          Object extaData = extaPoint;
          if (!dataAccessor.isValid(extaData)) {
            break;
          }
          scrollPoints.addElement(extaPoint);
          scrollStart++;
        }
        // Removes scrollStart bars from index 0, and the removed bars then go out to modules in
        // one batch.
        this.barStorage.trim(0, scrollStart);
        
        fireChartPointsRemoved(scrollPoints);
        
        this.lastRenderTime = curtime;
        // The baseline is reset to the post-trim size, so the next estimate counts only bars added
        // after this trim.
        this.lastRenderedCount = allPoints.size();
      }
    }
    try
    {
      // The cursor's style view is cleared after every append, and failures are reported without
      // stopping the caller.
      ChartView view = getStartTime().getStyle();
      if (view != null) {
        view.clear();
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "regenerate future bars");
    }
  }
  
  protected boolean isTrimmingEnabled()
  {
    return false;
  }
  
  protected int getMaxBars()
  {
    return 50000;
  }
  
  protected void addToStorage(PriceBar barPoint)
  {
    this.barStorage.add(barPoint);
  }
  
  protected void removeFromStorage(PriceBar barPoint)
  {
    this.barStorage.remove(barPoint);
  }
  
  protected void removeAndFire(PriceBar removePoint)
  {
    // Unlike removeFromStorage, this also notifies modules and may refresh the selection.
    this.barStorage.remove(removePoint);
    
    fireChartPointRemoved(removePoint);
  }
  
  protected void removeRange(int start, int count)
  {
    SeriesCollection allPoints = this.barStorage.getSeries();
    // Bars are collected before the trim, because after it they are no longer in the series to
    // read.
    Vector removePoints = new Vector(count);
    for (int i = start; i < allPoints.size(); i++)
    {
      PriceBar removePoint = allPoints.get(i);
      if (removePoint != null) {
        removePoints.addElement(removePoint);
      }
    }
    this.barStorage.trim(start, count);
    
    fireChartPointsRemoved(removePoints);
    removePoints.clear();
  }
  
  protected PriceBar createPoint()
  {
    return new PriceBar();
  }
  
  protected synchronized void onDataLoaded(double priceCode, long pmin, long pmax, int newPoints, boolean rebuild) {}
  
  private boolean autoUpdate;
  
  public void setAutoUpdate(boolean value)
  {
    this.autoUpdate = value;
  }
  
  public boolean isAutoUpdate()
  {
    return this.autoUpdate;
  }
  
  public void loadData(ModeFlags flags)
  {
    // computed stays false for the whole of prepareLoad, which is what lets markFinished take
    // effect during it.
    this.computed = false;
    
    prepareLoad(flags);
    
    markLoadStart();
    
    this.computed = true;
  }
  
  protected void markFinished()
  {
    // Ignored outside loading: once loadData has returned, finished can no longer be set.
    if (this.computed) {
      return;
    }
    this.finished = true;
  }
  
  public boolean isFinished()
  {
    return this.finished;
  }
  
  public boolean isComplete()
  {
    // True only after loadData has completed without markFinished being called during prepareLoad.
    return (this.computed) && (!this.finished);
  }
  
  public void scheduleReloadNow()
  {
    // A time of 0 replaces any pending positive time, since the earliest request wins.
    scheduleReload(0L, 0);
  }
  
  public void scheduleReload(long time, int count)
  {
    // The earliest request wins while a task is pending: with 5000 pending, a call with 3000
    // replaces both the time and the count, while a call with 8000 changes neither.
    if ((this.reloadTask == null) || (time < this.pendingReloadTime))
    {
      this.pendingReloadTime = time;
      this.pendingReloadCount = count;
    }
    if ((this.reloadTask == null) || (this.reloading)) {
      startReloadTask();
    }
  }
  
  private void startReloadTask()
  {
    // Keeps at most one reload task scheduled at a time.
    if (this.reloadTask != null) {
      return;
    }
    this.reloadTask = new ScheduledTask() {
      @Override
      public void execute()
      {
        runReloadTask();
      }
    };
    
    TimerGroup group = TimerRegistry.getInstance().getDefaultGroup();
    
    // random delay of up to three minutes
    long delay = (long)(Math.random() * 1000.0D * 60.0D * 3.0D);
    group.scheduleAfter(this.reloadTask, delay);
    
    String msg = "schedule reload task for: " + this.symbolInfo.getDisplayName() + " after " + delay + " ms\n";
    LogManager2.getInstance().getDefaultLog().log("events", msg);
  }
  
  private void cancelReloadTask()
  {
    if (this.reloadTask == null) {
      return;
    }
    this.reloadTask.cancel();
    this.reloadTask.cancelSafely();
    
    // Clearing the field lets a later scheduleReload start a fresh task.
    this.reloadTask = null;
    
    String msg = "cancel reload task for: " + this.symbolInfo.getDisplayName() + "\n";
    LogManager2.getInstance().getDefaultLog().log("events", msg);
  }
  
  private void runReloadTask()
  {
    String msg = "run reload task for: " + this.symbolInfo.getDisplayName() + "\n";
    LogManager2.getInstance().getDefaultLog().log("events", msg);
    
    // Cancelling first clears reloadTask, so a scheduleReload made from inside reload starts a new
    // task rather than being folded into this run.
    cancelReloadTask();
    
    this.reloading = true;
    // Uses the earliest requested time and the count recorded with it.
    reload(this.pendingReloadTime, this.pendingReloadCount, false);
    this.reloading = false;
  }
  
  protected void reload(long time, int count, boolean forced) {}
  
  public void onIdle() {}
  
  protected void updateChartModel()
  {
    // The counterpart of loadState in setInstrument: stores the view listener state as XML under
    // the view's name in the chart model.
    this.instrument.getChartModel().setViewXml(this.dataView.getName(), this.dataView.getListeners().saveState());
  }
  
  public void addDataViewListener(PairListener listener)
  {
    this.dataViewListeners.add(listener);
  }
  
  public void removeDataViewListener(PairListener listener)
  {
    this.dataViewListeners.removeIdentity(listener);
  }
  
  private void fireDataViewChanged(PlotItem oldDataView, PlotItem newDataView)
  {
    for (int i = 0; i < this.dataViewListeners.size(); i++)
    {
      PairListener listener = (PairListener)this.dataViewListeners.get(i);
      if (listener != null) {
        try
        {
          listener.onPairChanged(oldDataView, newDataView);
        }
        catch (Exception e)
        {
          ErrorReporter.report(e, getClass(), "Modules/Charts/AChart - dataViewChanged from " + oldDataView + " to " + newDataView);
        }
      }
    }
  }
  
  public TimeIndexer getChartDrawer()
  {
    if (this.chartDrawer == null) {
      // Built on first use and kept until markDone clears it; indexOf(time) searches the whole bar
      // series.
      this.chartDrawer = new TimeIndexer()
      {
        @Override
        public int indexOf(long time, int from, int to)
        {
          return binarySearchBar(time, from, to);
        }

        @Override
        public int indexOf(long time)
        {
          return binarySearchBar(time, 0, getBars().size() - 1);
        }
      };
    }
    return this.chartDrawer;
  }
  
  /**
   * Binary search over the stored bars, read under the series lock, that returns an index or -1.
   * With isReversed true it finds the first bar whose time is at or after the target. For example,
   * for bar times 100, 200 and 300, a target of 250 gives index 2 and a target of 350 gives -1.
   * Otherwise, away from the last bar, it finds the last bar at or before the target.
   */
  private int binarySearchBar(long time, int low, int high)
  {
    int index;
    SeriesCollection points = this.barStorage.getSeries();
    boolean isChartSeries = isReversed();
    synchronized (points)
    {
      int pointsSize = points.size();
      int lastIndex = pointsSize - 1;
      int startIndex = low;
      int endIndex = high;
      while (startIndex <= endIndex)
      {
        // + binds tighter than >>, so this is the midpoint of startIndex and endIndex.
        index = startIndex + endIndex >> 1;
        PriceBar atPoint = points.get(index);
        if (atPoint == null) {
          break;
        }
        int comp = 0;
        
        // In this branch a match is a bar at or after the target whose predecessor is before it;
        // index 0 matches whenever its own time qualifies.
        if ((index == lastIndex) || (isChartSeries))
        {
          if ((atPoint).openInterest >= time)
          {
            if (index > 0)
            {
              PriceBar beforePoint = points.get(index - 1);
              if ((isChartSeries) || (index != lastIndex))
              {
                if ((beforePoint).openInterest >= time) {
                  comp = 1;
                } else {
                  comp = 0;
                }
              }
              else {
                comp = time < toBarTime((atPoint).openInterest, (atPoint).status) ? 1 : 0;
              }
            }
            else
            {
              comp = 0;
            }
          }
          else {
            comp = -1;
          }
        }
        else if ((atPoint).openInterest <= time)
        {
          if (index < lastIndex)
          {
            PriceBar afterPoint = points.get(index + 1);
            if ((isChartSeries) || (index != lastIndex - 1))
            {
              if ((afterPoint).openInterest <= time) {
                comp = -1;
              } else {
                comp = 0;
              }
            }
            else {
              comp = time >= toBarTime((afterPoint).openInterest, (afterPoint).status) ? -1 : 0;
            }
          }
          else
          {
            comp = 0;
          }
        }
        else {
          comp = 1;
        }
        if (comp == 0) {
          return index;
        }
        if (comp < 0) {
          startIndex = index + 1;
        } else {
          endIndex = index - 1;
        }
      }
    }
    // -1 means the range was empty, no bar matched, or a null bar was hit.
    return -1;
  }
  
  protected boolean isReversed()
  {
    // The default true selects the first-bar-at-or-after rule in binarySearchBar for every index.
    return true;
  }
  
  public char restart()
  {
    // The price code from the descriptor; getSymbol and dumpToFile both use it as the pricing
    // flag.
    return this.symbolInfo.getPriceCode();
  }
  
  @Override
  public char getSymbol()
  {
    return restart();
  }
  
  public double getTickSize()
  {
    return this.symbolInfo.getPointSize();
  }
  
  private boolean dayOnly;
  private boolean extendedHours;
  private boolean tradingFlag;
  
  /**
   * Intraday means bars of a number of minutes, as opposed to day bars or tick, volume and range
   * bars.
   */
  public boolean isIntraday()
  {
    ChartDescriptor descriptor = this.symbolInfo.getChartDescriptor();
    // A null descriptor gives false.
    return (descriptor != null) && ("intraday".equals(descriptor.getCode()));
  }
  
  public final boolean isDayOnly()
  {
    return this.dayOnly;
  }
  
  public final boolean isExtendedHours()
  {
    return this.extendedHours;
  }
  
  public final boolean isTrading()
  {
    return this.tradingFlag;
  }
  
  public final int getBarMinutes()
  {
    // For example, with barMinutes 5 and tradingFlag false, the result is 0.
    return this.tradingFlag ? this.barMinutes : 0;
  }
  
  protected final void setDayOnly(boolean value)
  {
    this.dayOnly = value;
  }
  
  protected final void setTradingFlags(boolean tradingFlag, int barMinutes)
  {
    this.tradingFlag = tradingFlag;
    this.barMinutes = barMinutes;
  }
  
  protected final void prepareSession()
  {
    // Recomputes from the descriptor, overwriting anything set earlier through setDayOnly or
    // setTradingFlags.
    this.dayOnly = ChartOptions.isIntervalRestricted(getSymbolInfo());
    this.extendedHours = ChartOptions.isExempt(getSymbolInfo());
    
    this.tradingFlag = ((this.extendedHours) || (ChartOptions.hasRealtimeData(getSymbolInfo())));
    
    this.barMinutes = ((int)(ChartOptions.getDataTimestamp(getSymbolInfo()) / 60000L));
  }
  
  public final byte getFeedType(Contract contract)
  {
    // The contract passed on the first call decides the value for the life of the object: 1 for a
    // formula or strategy and 0 otherwise. Later arguments are ignored.
    if (this.cachedFeedType == -1)
    {
      ContractFactory factory = ContractFactory.getInstance();
      if ((factory.isFormula(contract)) || (factory.isStrategy(contract))) {
        this.cachedFeedType = 1;
      } else {
        this.cachedFeedType = 0;
      }
    }
    return this.cachedFeedType;
  }
  
  private ChartSeriesSource rendererSettings = null;
  private ScheduledTask reloadTask;
  private int pendingReloadCount;
  private boolean reloading;
  /** Nothing in this build sets it: with no filter it matches no bar. */
  private CVS.util.CompositeFilter missingBarMatcher = new CVS.util.CompositeFilter(CVS.util.CompositeMode.OR, false);

  /** Tells which bars stand for missing data, which the info bar shows as "N/A". */
  public CVS.util.CompositeFilter getMissingBarMatcher() {
    return missingBarMatcher;
  }
  
  public ChartSettings2 getInstrument()
  {
    return this.instrument;
  }
  
  public ChartSeriesSource getRendererSettings()
  {
    return this.rendererSettings;
  }
  
  public void setInstrument(ChartSettings2 instrument)
  {
    // Rebuilds the value extractor and the renderer for the given instrument, reading the series
    // name, title, attributes and listener state from rendererSettings.
    this.instrument = instrument;
    
    String rendererName = this.rendererSettings.getSeriesName(instrument);
    if (rendererName.equals("High")) {
      this.valueFunction = new FieldValueAccessor(this);
    } else if (rendererName.equals("Low")) {
      this.valueFunction = new FieldSelector(this);
    } else if (rendererName.equals("Open")) {
      this.valueFunction = new LinearValueMapper(this);
    } else if (rendererName.equals("Close")) {
      this.valueFunction = new CloseValueSource(this);
    } else {
      this.valueFunction = null;
    }
    // The listener is detached from the old view before dataView is replaced, since only the new
    // view gets a fresh one.
    if (this.viewListener != null)
    {
      if (this.dataView != null) {
        this.dataView.getListeners().removeListener(this.viewListener);
      }
      this.viewListener = null;
    }
    String rendererTitle = this.rendererSettings.getTitle(instrument);
    PlotItem oldPlot = this.dataView;
    this.dataView = ChartRendererFactory.createRenderer(rendererTitle, this);
    // Applies the current chartSettings, which stay null until setChartSettings is called.
    this.dataView.setStyle(this.chartSettings);
    if (this.dataView != null)
    {
      this.viewListener = new InfoBoxPropertyListener(this);
      this.dataView.getListeners().addListener(this.viewListener);
    }
    PropertyContainer rendererData = this.rendererSettings.getSeriesData(instrument, rendererTitle);
    // Attributes are copied from the settings for the title, and listener state is then loaded
    // from the XML node named after the new view.
    this.dataView.getAttributes().copyFrom(rendererData);
    
    XmlNode rendererSettings = this.rendererSettings.getSeriesNode(instrument, this.dataView.getName());
    this.dataView.getListeners().loadState(rendererSettings);
    
    // Listeners receive both the old and the new view, and the old one is released only after they
    // have been told.
    fireDataViewChanged(oldPlot, this.dataView);
    if (oldPlot != null) {
      oldPlot.release();
    }
  }
  
  public PriceBar getPointAtTime(long time, int indexHint)
  {
    // Searches the whole series for an exact time match.
    return findPoint(0, this.barStorage.getSeries().size() - 1, time, indexHint);
  }
  
  /**
   * Converts the target time through toBarTime with indexHint, while each bar's time is converted
   * with its own status field, and returns only an exact match or null. The range is clamped to 0
   * and the series size. Both ends of the range are tested before the binary search.
   */
  public PriceBar findPoint(int startIndex, int endIndex, long time, int indexHint)
  {
    PriceBar fromPoint;
    PriceBar toPoint;
    SeriesCollection points = this.barStorage.getSeries();
    long lookupTime = toBarTime(time, indexHint);
    int newStartIndex = startIndex;
    int newEndIndex = endIndex;
    if (newStartIndex < 0) {
      newStartIndex = 0;
    }
    if (newStartIndex > this.barStorage.getSeries().size()) {
      newStartIndex = this.barStorage.getSeries().size();
    }
    if (newEndIndex < 0) {
      newEndIndex = 0;
    }
    if (newEndIndex > this.barStorage.getSeries().size()) {
      newEndIndex = this.barStorage.getSeries().size();
    }
    int startPosition = newStartIndex;
    int endPosition = newEndIndex;
    
    fromPoint = points.get(newStartIndex);
    if ((fromPoint != null) && (toBarTime((fromPoint).openInterest, (fromPoint).status) == lookupTime)) {
      return fromPoint;
    }
    toPoint = points.get(newEndIndex);
    if ((toPoint != null) && (toBarTime((toPoint).openInterest, (toPoint).status) == lookupTime)) {
      return toPoint;
    }
    int index = 0;
    while (newStartIndex <= newEndIndex)
    {
      index = newStartIndex + (newEndIndex - newStartIndex >> 1);
      // The midpoint always lies within the clamped range, so this guard only ends the search
      // early on an out-of-range index.
      if ((index < startPosition) || (index > endPosition)) {
        return null;
      }
      PriceBar atPoint = points.get(index);
      if (atPoint == null) {
        return null;
      }
      long lookupValue = toBarTime((atPoint).openInterest, (atPoint).status);
      if (lookupTime == lookupValue) {
        return atPoint;
      }
      if (lookupTime < lookupValue) {
        newEndIndex = index - 1;
      } else {
        newStartIndex = index + 1;
      }
    }
    return null;
  }
  
  public long toChartTime(long time)
  {
    // Returns the time unchanged in this class, as does toBarTime below.
    return time;
  }
  
  public long toBarTime(long time, int indexHint)
  {
    return time;
  }
  
  public long getPointTime(PriceBar point)
  {
    // openInterest serves as the bar timestamp throughout this class: the searches, findPoint and
    // the dump rows all read it.
    return point.openInterest;
  }
  
  public abstract Money getChartDescriptor();
  
  protected abstract String getChartName();
  
  public abstract void onLoad();
  
  public abstract void onUnload();
  
  public void setChartSettings(ChartSurface settings)
  {
    // The stored settings are also applied to every view that setInstrument builds later.
    this.chartSettings = settings;
    if (this.dataView != null) {
      this.dataView.setStyle(this.chartSettings);
    }
  }
  
  public abstract ChartFactoryHook createRenderer();
  
  public void dumpToFile()
  {
    // The name is the working folder, then "dump/", then year-month-day-hour-minute-second and
    // ".dmp". The month is a short name, and day and time fields are padded to two digits.
    String fileName = CVSApplication.getWorkingFolder() + "dump/";
    File root = new File(fileName);
    if (!root.exists()) {
      root.mkdirs();
    }
    
    CalendarClock GMT = CalendarClock.getServerCalendar();
    GMT.setTimeInMillis(System.currentTimeMillis());
    
    fileName = fileName + GMT.getField(Calendar.YEAR);
    
    fileName = fileName + "-";
    
    fileName = fileName + GMT.getShortMonthName(GMT.getField(Calendar.MONTH));
    
    fileName = fileName + "-";
    int k;
    k = GMT.getField(Calendar.DAY_OF_MONTH);
    if (k < 10) {
      fileName = fileName + "0";
    }
    fileName = fileName + k;
    
    fileName = fileName + "-";
    k = GMT.getField(Calendar.HOUR_OF_DAY);
    if (k < 10) {
      fileName = fileName + "0";
    }
    fileName = fileName + k;
    
    fileName = fileName + "-";
    k = GMT.getField(Calendar.MINUTE);
    if (k < 10) {
      fileName = fileName + "0";
    }
    fileName = fileName + k;
    
    fileName = fileName + "-";
    k = GMT.getField(Calendar.SECOND);
    if (k < 10) {
      fileName = fileName + "0";
    }
    fileName = fileName + k;
    // The shared server calendar is handed back after its fields have been read.
    CalendarClock.setServerCalendar(GMT);
    fileName = fileName + ".dmp";
    
    File dumpFile = new File(fileName);
    try
    {
      // If the file cannot be created, the error is printed and nothing is written.
      dumpFile.createNewFile();
    }
    catch (Throwable e)
    {
      System.err.println("unable to create file: " + fileName);
      return;
    }
    try
    {
      // Writes the descriptor XML, with the price code and formatted point size added as
      // attributes, followed by one formatted row per stored bar in series order.
      FileWriter writer = new FileWriter(dumpFile);
      
      writer.write("\n---- DESCRIPTOR ----\n");
      SeriesDescriptor symbolInfo = getSymbolInfo();
      XmlNode symbolNode = SeriesDescriptor.toXml(symbolInfo);
      symbolNode.setAttribute("PFI", String.valueOf(symbolInfo.getPriceCode()));
      
      symbolNode.setAttribute("minTickSize", PriceCodec.formatValue(symbolInfo.getPriceCode(), symbolInfo.getPointSize()));
      
      writer.write(symbolNode.toString());
      
      writer.write("\n------- DUMP -------\n");
      
      char pricingFlag = restart();
      SeriesCollection bars = this.barStorage.getSeries();
      for (int i = 0; i < bars.size(); i++)
      {
        PriceBar bar = bars.get(i);
        
        String row = formatPoint(pricingFlag, bar);
        writer.write(row + "\n");
      }
      writer.flush();
      writer.close();
    }
    catch (Throwable e)
    {
      System.err.println("unable to write in file: " + fileName);
    }
  }
  
  private String formatPoint(char pricingFlag, PriceBar bar)
  {
    // Rows look like year/MM/dd-HH:mm:ss -> O="…" H="…" L="…" C="…", with each price padded to 8
    // characters.
    String result = "";
    
    CalendarClock GMT = CalendarClock.getServerCalendar();
    GMT.setTimeInMillis((bar).openInterest);
    
    result = result + GMT.getField(Calendar.YEAR);
    
    result = result + "/";
    // Calendar.MONTH is zero-based, hence the +1 for a 1 to 12 month.
    int k = GMT.getField(Calendar.MONTH) + 1;
    if (k < 10) {
      result = result + "0";
    }
    result = result + k;
    
    result = result + "/";
    k = GMT.getField(Calendar.DAY_OF_MONTH);
    if (k < 10) {
      result = result + "0";
    }
    result = result + k;
    
    result = result + "-";
    k = GMT.getField(Calendar.HOUR_OF_DAY);
    if (k < 10) {
      result = result + "0";
    }
    result = result + k;
    
    result = result + ":";
    k = GMT.getField(Calendar.MINUTE);
    if (k < 10) {
      result = result + "0";
    }
    result = result + k;
    
    result = result + ":";
    k = GMT.getField(Calendar.SECOND);
    if (k < 10) {
      result = result + "0";
    }
    result = result + k;
    CalendarClock.setServerCalendar(GMT);
    
    String O = formatPrice(pricingFlag, (bar).first);
    String C = formatPrice(pricingFlag, (bar).last);
    
    result = result + " -> O=\"" + O + "\" H=\"" + formatPrice(pricingFlag, (bar).high) + "\" L=\"" + formatPrice(pricingFlag, (bar).low) + "\" C=\"" + C + "\"";
    
    return result;
  }
  
  private String formatPrice(char pricingFlag, double value)
  {
    String result = PriceCodec.formatValue(pricingFlag, value);
    // Left-pads with spaces to 8 characters, so "1.25" becomes "    1.25"; longer strings are left
    // unchanged.
    while (result.length() < 8) {
      result = " " + result;
    }
    return result;
  }
  
  public ColumnSource getPointHandler()
  {
    return this.pointHandler;
  }
  
  final void queueTask(ChartView task)
  {
    // A null task is ignored; any other becomes the cursor's listener.
    if (task == null) {
      return;
    }
    this.chartData.setListener(task);
  }
  
  void setBarIndex(int index)
  {
    // Sets the limit on the cursor's current style view to the given bar index.
    this.chartData.getStyle().setLimit(index);
  }
}
