/*
 * Routes requests for historical data about a contract to a provider, and logs the outcome of each
 * request sent to a provider. Most chart and bar requests first ask ContractFactory whether the
 * contract is a formula, a synthetic yield or a custom instrument, and pass those to the spreader,
 * the yield requester or the chart provider held in fields. Other contracts, and all price-frame,
 * trade, history, volume and COT requests, go through resolveSymbol, then resolveSource against
 * historyCache, then findProvider, and the chosen MdpFactory builds the result. mergeCache
 * overwrites historyCache in place and passes a copy of the old settings and the new settings to
 * each registered CacheListener.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.GoContract;
import CVS.contract.Security;
import CVS.y.yields.ParYield;
import CVS.A.stock.StockDataProvider;
import CVS.A.stock.StockDataProvider2;
import app.chart.ChartProvider;
import app.spread.RequestSpreader;
import CVS.quotes.history.yields.YieldRequester;

public class HistoricalApi extends EventSourceBase
  implements MdpBase
{
  /**
   * Last item of a trades result that holds only the first part of the requested set: more trades
   * follow.
   */
  public static final PriceData END_MARKER = ErisDataFeed.released;

  /**
   * Field historyCache
   */
  private DataSourceSettings historyCache = new DataSourceSettings();

  /**
   * Field newsCache
   */
  private XmlQuoteSource newsCache = new XmlQuoteSource();

  /**
   * Field orderCache
   */
  private EquityQuoteSource orderCache = new EquityQuoteSource();

  /**
   * Field tradeCache
   */
  private StockDataProvider2 tradeCache = new StockDataProvider2();

  /**
   * Field depthCache
   */
  private StockDataProvider depthCache = new StockDataProvider();

  /**
   * Field chartRequester
   */
  private RequestSpreader chartRequester =
    new RequestSpreader(this);

  /**
   * Field crBarRequester
   */
  private YieldRequester crBarRequester =
    new YieldRequester(this);

  /**
   * Field volumeRequester
   */
  private ChartProvider volumeRequester =
    new ChartProvider();

  /**
   * Field listeners
   */
  private ObjectList listeners =
    new ObjectList();

  /**
   * Constructs ...
   *
   */
  protected HistoricalApi()
  {
    // The name given to the base event source is a fixed literal, so every instance carries the
    // same name.
    super("HistoricalAPI");
  }

  /**
   * Method release
   */
  protected void release()
  {
    // A second release returns here, so the fields below are released at most once through this
    // method.
    if (isReleased2())
      return;

    // Requesters and the listener list are released before the provider caches; historyCache,
    // which every routed request reads, is released last, just before the base object.
    this.listeners.release();
    this.volumeRequester.release();
    this.crBarRequester.release();
    this.chartRequester.release();
    this.orderCache.release();
    this.newsCache.release();
    this.tradeCache.release();
    this.depthCache.release();
    this.historyCache.release();
    super.release();
  }

  /**
   * Method doOpen
   */
  protected void doOpen()
  {
  }

  /**
   * Method doStart
   */
  protected void doStart()
  {
  }

  /**
   * Method doStop
   */
  protected void doStop()
  {
  }

  /**
   * Method applySettings
   *
   * @param config
   */
  protected void applySettings(TimedFlag config)
  {
  }

  /**
   * Method applyProperties
   *
   * @param props
   */
  protected void applyProperties(Completable props)
  {
  }

  /**
   * Method getLabel
   *
   * @param symbol
   * @return
   */
  public String getLabel(Contract symbol)
  {
    // resolveSource resolves the contract again on its own, but the local reassignment is still
    // needed because findProvider must receive the resolved contract rather than the caller's.
    symbol = resolveSymbol(symbol);

    DataSource2 src = resolveSource(symbol, this.historyCache);

    // findProvider returns null for a YAHOO source when neither the rate cache nor the equity
    // cache applies, and this call then throws NullPointerException.
    return findProvider(symbol, src).getState();
  }

  /**
   * Method setLabel
   *
   * @param symbol
   * @param label
   */
  public void setLabel(Contract symbol, String label)
  {
    symbol = resolveSymbol(symbol);

    DataSource2 src = resolveSource(symbol, this.historyCache);
    // Uses the same resolution and source routing as getLabel, so a name set here is read back by
    // getLabel for the same contract.
    MdpFactory provider = findProvider(symbol, src);

    provider.setName(label);
  }

  /**
   * Method requestChart
   *
   * @param id
   * @param symbol
   * @param type
   * @param width
   * @param from
   * @param to
   * @param mode
   * @return
   */
  public ReportBarReader requestChart(String id, Contract symbol,
                                      BarType2 type, int width, long from,
                                      long to, RefreshMode mode)
  {
    ReportBarReader proc = null;

    ContractFactory factory = ContractFactory.getInstance();
    MdpFactory provider;

    // The kind checks run in a fixed order: formula, then synthetic yield, then custom. A contract
    // that matches more than one kind goes to the first one that matches. These three paths are
    // neither resolved nor logged here.
    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      proc = this.chartRequester
        .spread(id, formula, type, width, from, to, mode);
    }
    else if (factory.isSynthYield(symbol))
    {
      GoContract curve = factory.asSynthYield(symbol);

      proc = this.crBarRequester
        .requestYield(id, curve, type, width, from, to, mode);
    }
    else if (factory.isCustom(symbol))
    {
      ParYield stoch = factory.asCustom(symbol);

      proc = this.volumeRequester
        .requestChart(id, stoch, type, width, from, to, mode);
    }
    else
    {
      boolean success = false;

      // Only ordinary contracts are resolved. An OTC, spread, bundle, rate or option contract is
      // replaced by its underlying form before the source is looked up.
      symbol = resolveSymbol(symbol);

      final DataSource2 dataSrc =
        resolveSource(symbol, this.historyCache);

      provider = findProvider(symbol, dataSrc);

      // All three optional arguments are passed as null. The WithFlags and WithOptions variants
      // fill in the session options or the series settings.
      SeriesSettings seriesOptions = null;
      SessionOptions symbolOptions = null;
      Boolean isLoading = null;

      proc = provider
        .createProcess(id, symbol, type, width, from, to, mode, 
        seriesOptions, symbolOptions, isLoading);

      // Success means only that the provider returned a non-null reader. An exception from
      // createProcess skips the log entry entirely.
      success = (proc != null);

      // logging request

      String logInfo =
        "HIS - CHART - " + "[" + type + " - " + width + "] - "
        + dataSrc + (success
                     ? " -> SUCCESS"
                     : " -> FAILURE");

      // The entry is logged against the resolved contract, not the caller's. For example, a width
      // of 5 with a SERVER source gives "HIS - CHART - [<type> - 5] - <source> -> SUCCESS".
      DataSourcesLogger.log(symbol, logInfo);
    }

    return proc;
  }

  /**
   * Method requestChartByEvent
   *
   * @param id
   * @param symbol
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @return
   */
  public ReportBarReader requestChartByEvent(String id,
          Contract symbol, BarType2 type, int width,
          RangeUnit unit, long count, RefreshMode mode)
  {
    ReportBarReader proc = null;

    ContractFactory factory = ContractFactory.getInstance();
    MdpFactory provider;

    // Same dispatch as requestChart, but the range is given as a count of units back instead of
    // from/to times, and ordinary contracts go through createPooledProcess.
    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      proc = this.chartRequester
        .spread(id, formula, type, width, unit, count, mode);
    }
    else if (factory.isSynthYield(symbol))
    {
      GoContract curve = factory.asSynthYield(symbol);

      proc = this.crBarRequester
        .requestYield(id, curve, type, width, unit, count, mode);
    }
    else if (factory.isCustom(symbol))
    {
      ParYield stoch = factory.asCustom(symbol);

      proc = this.volumeRequester
        .requestChart(id, stoch, type, width, unit, count, mode);
    }
    else
    {
      symbol = resolveSymbol(symbol);

      final DataSource2 dataSrc =
        resolveSource(symbol, this.historyCache);

      provider = findProvider(symbol, dataSrc);

      SeriesSettings settings = null;
      SessionOptions options = null;
      Boolean isLoading = null;

      // The series settings, session options and loading flag are all null here. Only the variants
      // below fill in one of them.
      proc = provider
        .createPooledProcess(id, symbol, type, width, unit, count, mode, 
        settings, options, isLoading);

      boolean success = (proc != null);

      // logging request

      String logInfo =
        "HIS - CHART - " + "[" + type + " - " + width + "] - "
        + dataSrc + (success
                     ? " -> SUCCESS"
                     : " -> FAILURE");

      DataSourcesLogger.log(symbol, logInfo);
    }

    return proc;
  }

  /**
   * Method requestChartWithFlags
   *
   * @param id
   * @param symbol
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @param pool
   * @param enabled
   * @param resumable
   * @return
   */
  public ReportBarReader requestChartWithFlags(String id,
          Contract symbol, BarType2 type, int width,
          RangeUnit unit, long count, RefreshMode mode, boolean pool,
          boolean enabled, int resumable)
  {
    ReportBarReader proc = null;

    ContractFactory factory = ContractFactory.getInstance();
    MdpFactory provider;

    // The formula, yield and custom paths receive the three extra flags unchanged. Only the
    // ordinary path wraps them in a SessionOptions object.
    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      proc = this.chartRequester
        .spread(id, formula, type, width, unit, count, mode,
                pool, enabled, resumable);
    }
    else if (factory.isSynthYield(symbol))
    {
      GoContract curve = factory.asSynthYield(symbol);

      proc = this.crBarRequester
        .requestYieldWithFlags(id, curve, type, width, unit, count, mode,
                      pool, enabled, resumable);
    }
    else if (factory.isCustom(symbol))
    {
      ParYield stoch = factory.asCustom(symbol);

      proc = this.volumeRequester
        .requestChart(id, stoch, type, width, unit, count, mode,
                      pool, enabled, resumable);
    }
    else
    {
      // The mapping shifts names. pool becomes enabled, enabled becomes visible, and resumable
      // becomes limit. For example, pool=true, enabled=false, resumable=3 gives enabled=true,
      // visible=false, limit=3.
      SessionOptions flags = new SessionOptions();
      flags.enabled = pool;
      flags.visible = enabled;
      flags.limit = resumable;

      symbol = resolveSymbol(symbol);

      final DataSource2 dataSrc =
        resolveSource(symbol, this.historyCache);

      provider = findProvider(symbol, dataSrc);

      SeriesSettings settings = null;
      Boolean isLoading = null;

      // SessionOptions carries the flags, and the series settings stay null, unlike
      // requestChartWithOptions, which does the reverse.
      proc = provider
        .createPooledProcess(id, symbol, type, width, unit, count, mode, 
        settings, flags, isLoading);

      boolean success = (proc != null);

      // logging request

      String logInfo =
        "HIS - CHART - " + "[" + type + " - " + width + "] - "
        + dataSrc + (success
                     ? " -> SUCCESS"
                     : " -> FAILURE");

      DataSourcesLogger.log(symbol, logInfo);
    }

    return proc;
  }

  /**
   * Method requestChartWithOptions
   *
   * @param id
   * @param symbol
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @param pool
   * @param lineWidth
   * @param shape
   * @param init
   * @param isLoading
   * @return
   */
  public ReportBarReader requestChartWithOptions(String id,
          Contract symbol, BarType2 type, int width,
          RangeUnit unit, long count, RefreshMode mode, boolean pool,
          int lineWidth, FutureMonthCode shape, boolean init,
          Boolean isLoading)
  {
    ReportBarReader proc = null;

    ContractFactory factory = ContractFactory.getInstance();
    MdpFactory provider;

    // In the three routed paths isLoading is not passed on; only the ordinary path below hands it
    // to the provider.
    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      proc = this.chartRequester
        .spread(id, formula, type, width, unit, count, mode, pool,
                lineWidth, shape, init);
    }
    else if (factory.isSynthYield(symbol))
    {
      GoContract curve = factory.asSynthYield(symbol);

      proc = this.crBarRequester
        .requestYieldWithOptions(id, curve, type, width, unit, count, mode, pool,
                      lineWidth, shape, init);
    }
    else if (factory.isCustom(symbol))
    {
      ParYield stoch = factory.asCustom(symbol);

      proc = this.volumeRequester
        .requestChart(id, stoch, type, width, unit, count, mode, pool,
                      lineWidth, shape, init);
    }
    else
    {
      // Style options go into SeriesSettings. pool becomes enabled, lineWidth becomes width, shape
      // becomes style, and init becomes visible. For example, pool=false, lineWidth=2, init=true
      // gives enabled=false, width=2, visible=true.
      SeriesSettings chartSettings = new SeriesSettings();
      chartSettings.enabled = pool;
      chartSettings.width = lineWidth;
      chartSettings.style = shape;
      chartSettings.visible = init;

      symbol = resolveSymbol(symbol);

      final DataSource2 dataSrc =
        resolveSource(symbol, this.historyCache);

      provider = findProvider(symbol, dataSrc);

      SessionOptions flags = null;

      // The session options are null and the caller's isLoading is passed as given, which may
      // itself be null.
      proc = provider
        .createPooledProcess(id, symbol, type, width, unit, count, mode, 
        chartSettings, flags, isLoading);

      boolean success = (proc != null);

      // logging request

      String logInfo =
        "HIS - CHART - " + "[" + type + " - " + width + "] - "
        + dataSrc + (success
                     ? " -> SUCCESS"
                     : " -> FAILURE");

      DataSourcesLogger.log(symbol, logInfo);
    }

    return proc;
  }

  /**
   * Method requestFormulaChart
   *
   * @param id
   * @param symbol
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @param pool
   * @param lineWidth
   * @param shapes
   * @param init
   * @param isLoading
   * @return
   */
  public ReportBarReader requestFormulaChart(String id,
          Contract symbol, BarType2 type, int width,
          RangeUnit unit, long count, RefreshMode mode, boolean pool,
          int lineWidth, FutureMonthCode[] shapes, boolean init,
          Boolean isLoading)
  {
    // Only formula contracts are handled. Any other contract returns null without a provider
    // lookup or a log entry.
    ReportBarReader proc = null;

    ContractFactory factory = ContractFactory.getInstance();

    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      // The legs are read in their ordered form, so the list built below has the same order as the
      // legs, position by position.
      ObjectListView elements = formula.getOrderedLegs();
      ObjectList units = new ObjectList(elements.size());

      // The legs are converted only when shapes is non-null. With shapes null, the spreader
      // receives an empty list, pre-sized to the number of legs.
      if (shapes != null)
      {
        for (int i = 0; i < elements.size(); i++)
        {
          Contract elem = (Contract) elements.get(i);

          // Each leg is replaced by its concrete contract before it is added, so units holds one
          // concrete contract per leg.
          units.add(factory.toConcrete(elem));
        }
      }

      proc = this.chartRequester
        .spreadList(id, units, formula, type, width, unit, count,
                    mode, pool, lineWidth, shapes, init);
    }

    return proc;
  }

  /**
   * Method requestCrBar
   *
   * @param symbol
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @param enabled
   * @return
   */
  public DailyBarRecord requestCrBar(Contract symbol, BarType2 type,
                                     int width, RangeUnit unit, long count,
                                     RefreshMode mode, boolean enabled)
  {
    DailyBarRecord proc = null;

    ContractFactory factory = ContractFactory.getInstance();
    MdpFactory provider;

    // Returns a DailyBarRecord rather than a ReportBarReader, and takes no request id. The enabled
    // argument is passed to every path as its own parameter.
    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      proc = this.chartRequester
        .spreadBars(formula, type, width, unit, count, mode, enabled);
    }
    else if (factory.isSynthYield(symbol))
    {
      GoContract curve = factory.asSynthYield(symbol);

      proc = this.crBarRequester
        .requestYieldBar(curve, type, width, unit, count, mode, enabled);
    }
    else if (factory.isCustom(symbol))
    {
      ParYield stoch = factory.asCustom(symbol);

      proc = this.volumeRequester
        .requestBar(stoch, type, width, unit, count, mode, enabled);
    }
    else
    {
      boolean success = false;

      symbol = resolveSymbol(symbol);

      final DataSource2 dataSrc =
        resolveSource(symbol, this.historyCache);

      provider = findProvider(symbol, dataSrc);

      SeriesSettings seriesSettings = null;
      SessionOptions sessionSettings = null;
      Boolean unadjusted = null;

      // createSession takes the same three optional arguments as createProcess, all null here. The
      // last one is held in a local named for unadjusted data, not for loading.
      proc = provider
        .createSession(symbol, type, width, unit, count, mode, 
        enabled, seriesSettings, sessionSettings, unadjusted);

      success = (proc != null);

      // logging request

      String logInfo =
        "HIS - CRBAR - " + "[" + type + " - " + width + "] - "
        + dataSrc + (success
                     ? " -> SUCCESS"
                     : " -> FAILURE");

      // The CRBAR tag in the log line separates these bar requests from the CHART requests above.
      DataSourcesLogger.log(symbol, logInfo);
    }

    return proc;
  }

  /**
   * Method requestCrBarWithFlags
   *
   * @param symbol
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @param enabled
   * @param pool
   * @param visible
   * @param init
   * @return
   */
  public DailyBarRecord requestCrBarWithFlags(Contract symbol,
          BarType2 type, int width, RangeUnit unit, long count,
          RefreshMode mode, boolean enabled, boolean pool, boolean visible,
          int init)
  {
    DailyBarRecord proc = null;

    ContractFactory factory = ContractFactory.getInstance();
    MdpFactory provider;

    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      proc = this.chartRequester
        .spreadBars(formula, type, width, unit, count, mode, enabled,
                    pool, visible, init);
    }
    else if (factory.isSynthYield(symbol))
    {
      GoContract curve = factory.asSynthYield(symbol);

      proc = this.crBarRequester
        .requestYieldBarWithFlags(curve, type, width, unit, count, mode, enabled,
                         pool, visible, init);
    }
    else if (factory.isCustom(symbol))
    {
      ParYield stoch = factory.asCustom(symbol);

      proc = this.volumeRequester
        .requestBar(stoch, type, width, unit, count, mode, enabled,
                    pool, visible, init);
    }
    else
    {
      // The mapping differs from requestChartWithFlags. pool becomes enabled, visible stays
      // visible, and init becomes limit, while enabled is passed to createSession separately.
      SessionOptions flags = new SessionOptions();
      flags.enabled = pool;
      flags.visible = visible;
      flags.limit = init;

      symbol = resolveSymbol(symbol);

      final DataSource2 dataSrc =
        resolveSource(symbol, this.historyCache);

      provider = findProvider(symbol, dataSrc);

      SeriesSettings seriesSettings = null;
      Boolean unadjusted = null;

      proc = provider
        .createSession(symbol, type, width, unit, count, mode, 
        enabled, seriesSettings, flags, unadjusted);

      boolean success = (proc != null);

      // logging request

      String logInfo =
        "HIS - CRBAR - " + "[" + type + " - " + width + "] - "
        + dataSrc + (success
                     ? " -> SUCCESS"
                     : " -> FAILURE");

      DataSourcesLogger.log(symbol, logInfo);
    }

    return proc;
  }

  /**
   * Method requestCrBarWithOptions
   *
   * @param symbol
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @param enabled
   * @param pool
   * @param lineWidth
   * @param shape
   * @param init
   * @param isLoading
   * @return
   */
  public DailyBarRecord requestCrBarWithOptions(Contract symbol,
          BarType2 type, int width, RangeUnit unit, long count,
          RefreshMode mode, boolean enabled, boolean pool, int lineWidth,
          FutureMonthCode shape, boolean init, Boolean isLoading)
  {
    DailyBarRecord proc = null;

    ContractFactory factory = ContractFactory.getInstance();
    MdpFactory provider;

    // As in requestChartWithOptions, isLoading reaches only the ordinary provider path and not the
    // three routed paths.
    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      proc = this.chartRequester
        .spreadBars(formula, type, width, unit, count, mode, enabled,
                    pool, lineWidth, shape, init);
    }
    else if (factory.isSynthYield(symbol))
    {
      GoContract curve = factory.asSynthYield(symbol);

      proc = this.crBarRequester
        .requestYieldBarWithOptions(curve, type, width, unit, count, mode, enabled,
                         pool, lineWidth, shape, init);
    }
    else if (factory.isCustom(symbol))
    {
      ParYield stoch = factory.asCustom(symbol);

      proc = this.volumeRequester
        .requestBar(stoch, type, width, unit, count, mode, enabled,
                    pool, lineWidth, shape, init);
    }
    else
    {
      // The series settings are built the same way as in requestChartWithOptions: pool, lineWidth,
      // shape and init become enabled, width, style and visible.
      SeriesSettings options = new SeriesSettings();
      options.enabled = pool;
      options.width = lineWidth;
      options.style = shape;
      options.visible = init;

      symbol = resolveSymbol(symbol);

      final DataSource2 dataSrc =
        resolveSource(symbol, this.historyCache);

      provider = findProvider(symbol, dataSrc);

      SessionOptions flags = null;

      // isLoading takes the last argument position, which requestCrBar fills with a null
      // unadjusted flag.
      proc = provider
        .createSession(symbol, type, width, unit, count, mode, 
        enabled, options, flags, isLoading);

      boolean success = (proc != null);

      // logging request

      String logInfo =
        "HIS - CRBAR - " + "[" + type + " - " + width + "] - "
        + dataSrc + (success
                     ? " -> SUCCESS"
                     : " -> FAILURE");

      DataSourcesLogger.log(symbol, logInfo);
    }

    return proc;
  }

  /**
   * Method requestCrBarForUnit
   *
   * @param symbol
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @param pool
   * @param enabled
   * @param visible
   * @param shapes
   * @param init
   * @param isLoading
   * @return
   */
  public DailyBarRecord requestCrBarForUnit(
    FormulaInstrument symbol, BarType2 type, int width, RangeUnit unit,
    long count, RefreshMode mode, boolean pool, boolean enabled, int visible,
    FutureMonthCode[] shapes, boolean init, Boolean isLoading)
  {
    // Only formula contracts are handled, and nothing is logged. A non-formula argument returns
    // null.
    DailyBarRecord proc = null;

    ContractFactory factory = ContractFactory.getInstance();

    if (factory.isFormula(symbol))
    {
      FormulaInstrument formula = factory.asFormula(symbol);

      proc = this.chartRequester
        .spreadBarList(formula, type, width, unit, count, mode, pool,
                       enabled, visible, shapes, init);
    }

    return proc;
  }

  /**
   * Method requestPriceFrame
   *
   * @param id
   * @param symbol
   * @param interval
   * @param period
   * @param mode
   * @return
   */
  public IntervalSource requestPriceFrame(String id,
          Contract symbol, double interval, int period, RefreshMode mode)
  {
    // Contract kinds are not dispatched. Every contract is resolved and routed to a provider,
    // including formula contracts.
    IntervalSource proc = null;

    boolean success = false;

    symbol = resolveSymbol(symbol);

    final DataSource2 dataSrc = resolveSource(symbol, this.historyCache);

    MdpFactory provider = findProvider(symbol, dataSrc);
    // The interval and period go to createConnector unchanged. The log line records them in
    // brackets, for example "[0.5 - 10]".
    proc = provider.createConnector(id, symbol, interval, period, 
    mode);

    success = (proc != null);

    // logging request

    String logInfo =
      "HIS - PFCRT - " + "[" + interval + " - " + period + "] - " + dataSrc
      + (success
         ? " -> SUCCESS"
         : " -> FAILURE");

    DataSourcesLogger.log(symbol, logInfo);

    return proc;
  }

  /**
   * Method requestTrades
   *
   * @param id
   * @param orders
   * @param from
   * @param to
   * @param pool
   * @return
   */
  public ObjectList requestTrades(String id, Contract orders,
                                  long from, long to, TradeSetSelection pool)
  {
    // The returned list comes straight from the provider's createRegistry. A null result is logged
    // as a failure and returned as null.
    ObjectList proc = null;

    boolean success = false;

    orders = resolveSymbol(orders);

    final DataSource2 dataSrc =
      resolveSource(orders, this.historyCache);

    MdpFactory provider = findProvider(orders, dataSrc);
    // The resolved contract, not the caller's, is passed to the provider and used for logging.
    proc = provider.createRegistry(id, orders, from, to, pool);

    success = (proc != null);

    // logging request

    String logInfo =
      "HIS - TRADES - " + "[" + from + " - " + to + " - " + pool
      + "] - " + dataSrc + (success
                            ? " -> SUCCESS"
                            : " -> FAILURE");

    DataSourcesLogger.log(orders, logInfo);

    return proc;
  }

  /**
   * Method requestHistory
   *
   *
   * @param symbol
   * @param quantity
   *
   * @return
   *
   */
  public QuoteAccessor requestHistory(Contract symbol, int quantity)
  {
    QuoteAccessor proc = null;

    boolean success = false;

    symbol = resolveSymbol(symbol);

    final DataSource2 dataSrc =
      resolveSource(symbol, this.historyCache);

    MdpFactory provider = findProvider(symbol, dataSrc);

    // Asks the provider for a history item by quantity. The quantity is also written into the log
    // line.
    proc = provider.getItem(symbol, quantity);

    success = (proc != null);

    // logging request

    String logInfo =
      "HIS - HIST - " + "[" + quantity + "] - " + dataSrc + (success
      ? " -> SUCCESS"
      : " -> FAILURE");

    DataSourcesLogger.log(symbol, logInfo);

    return proc;
  }

  /**
   * Method requestHistoryByKey
   *
   *
   * @param symbol
   * @param stamp
   *
   * @return
   *
   */
  public QuoteAccessor requestHistoryByKey(Contract symbol, String stamp)
  {
    QuoteAccessor proc = null;

    boolean success = false;

    symbol = resolveSymbol(symbol);

    final DataSource2 dataSrc =
      resolveSource(symbol, this.historyCache);

    MdpFactory provider = findProvider(symbol, dataSrc);

    // The lookup is by the caller's stamp string. The stamp is logged verbatim in brackets.
    proc = provider.findItem(symbol, stamp);

    success = (proc != null);

    // logging request

    String logInfo =
      "HIS - HIST - " + "[" + stamp + "] - " + dataSrc + (success
      ? " -> SUCCESS"
      : " -> FAILURE");

    DataSourcesLogger.log(symbol, logInfo);

    return proc;
  }

  /**
   * Method requestHistoryRange
   *
   *
   * @param symbol
   * @param from
   * @param to
   *
   * @return
   *
   */
  public QuoteAccessor requestHistoryRange(Contract symbol, long from,
          long to)
  {
    QuoteAccessor proc = null;

    boolean success = false;

    symbol = resolveSymbol(symbol);

    final DataSource2 dataSrc =
      resolveSource(symbol, this.historyCache);

    MdpFactory provider = findProvider(symbol, dataSrc);

    // Range lookup by from/to times. Both bounds appear in the log line, for example "[1000 -
    // 2000]".
    proc = provider.getItemRange(symbol, from, to);

    success = (proc != null);

    // logging request

    String logInfo =
      "HIS - HIST - " + "[" + from + " - " + to + "] - " + dataSrc + (success
      ? " -> SUCCESS"
      : " -> FAILURE");

    DataSourcesLogger.log(symbol, logInfo);

    return proc;
  }

  /**
   * Method requestVolume
   *
   *
   * @param id
   * @param orders
   * @param type
   * @param width
   * @param unit
   * @param count
   * @param mode
   * @param settings
   * @param options
   * @param pool
   * @param enabled
   * @param resumable
   *
   * @return
   *
   */
  public VolumeResult requestVolume(String id, Contract orders,
                                   BarType2 type, int width, RangeUnit unit, long count,
                                   RefreshMode mode, SeriesSettings settings,
                                   SessionOptions options, boolean pool,
                                   boolean enabled, boolean resumable)
  {
    VolumeResult proc = null;

    boolean success = false;

    orders = resolveSymbol(orders);

    final DataSource2 dataSrc =
      resolveSource(orders, this.historyCache);

    MdpFactory provider = findProvider(orders, dataSrc);

    // The caller supplies the series settings, the session options and the three flags, and they
    // are passed through without change; unlike the chart variants, nothing is built here.
    proc = provider
      .createCommand(id, orders, type, width, unit, count, mode, 
      settings, options, pool, enabled, resumable);

    success = (proc != null);

    // logging request

    String logInfo =
      "HIS - VOLM - " + "[" + type + " - " + width + "] - " + dataSrc
      + (success
         ? " -> SUCCESS"
         : " -> FAILURE");

    DataSourcesLogger.log(orders, logInfo);

    return proc;
  }

  /**
   * Method requestCot
   *
   * @param id
   * @param object
   * @param unit
   * @param count
   * @return
   */
  public ReportBlockReader requestCot(String id, Security object,
                                      RangeUnit unit, long count)
  {
    // The Security is wrapped in a Contract only so that a source and a provider can be chosen.
    // The provider still receives the original Security object.
    ContractFactory factory = ContractFactory.getInstance();

    Contract symbol = factory.createContract(object);
    // resolveSource resolves the wrapped contract internally, but the unresolved contract is what
    // goes to findProvider and the logger.
    DataSource2 source = resolveSource(symbol, this.historyCache);

    MdpFactory provider = findProvider(symbol, source);
    ReportBlockReader proc = provider.createHandle(id, object, unit, count);

    boolean success = (proc != null);

    // logging request

    String logInfo =
      "HIS - COT - " + source + (success
                                 ? " -> SUCCESS"
                                 : " -> FAILURE");

    DataSourcesLogger.log(symbol, logInfo);

    return proc;
  }

  /**
   * Method resolveSymbol
   *
   * @param symbol
   * @return
   */
  private Contract resolveSymbol(Contract symbol)
  {
    // Applies the conversions in a fixed order, and the first one that yields a non-null contract
    // is returned. A null result from any step falls through to the next check.
    ContractFactory factory = ContractFactory.getInstance();

    if (factory.isOtc(symbol))
    {
      // An OTC contract is replaced first, so every later check sees its converted form rather
      // than the original.
      symbol = (Contract) factory.asOtc(symbol);
    }

    // Spread, bundle and rate contracts all convert through toStandard. For example, a spread
    // whose toStandard returns null goes on to the bundle, rate, normalize and option checks.
    if (factory.isSpread(symbol))
    {
      Contract underlie = factory.toStandard(symbol);

      if (underlie != null)
      {
        return underlie;
      }
    }

    if (factory.isBundle(symbol))
    {
      Contract underlie = factory.toStandard(symbol);

      if (underlie != null)
      {
        return underlie;
      }
    }

    if (factory.isRate(symbol))
    {
      Contract underlie = factory.toStandard(symbol);

      if (underlie != null)
      {
        return underlie;
      }
    }

    // Normalisation applies only when the factory can resolve the contract and its quantity is not
    // zero. A zero-quantity contract skips this step.
    if (factory.canResolve(symbol) && !factory.isZeroQuantity(symbol))
    {
      Contract underlie = factory.normalize(symbol);

      if (underlie != null)
      {
        return underlie;
      }
    }

    // Options go to the resolver's form of the option (that of its chain), and a null result keeps
    // the option itself.
    if (factory.isOption(symbol))
    {
      ServiceLocator locator = ServiceLocator.getInstance();
      Contract underlie =
        locator.getContractsHandler().getResolver().resolve(symbol);

      if (underlie != null)
      {
        return underlie;
      }
    }

    // When no conversion applies, the result is the input, or its OTC form if the first step
    // replaced it.
    return symbol;
  }

  /**
   * Method resolveSource
   *
   * @param symbol
   * @param settings
   * @return
   */
  public DataSource2 resolveSource(Contract symbol,
                                   DataSourceSettings settings)
  {
    // Resolves the contract itself, so callers may pass either the raw or the resolved form. The
    // route is always asked for the HISTORICAL data set against the given settings.
    symbol = resolveSymbol(symbol);

    DataSource2 data = OrderRouter.routeOrder(settings, symbol, DataSetType.HISTORICAL);

    return data;
  }

  /**
   * Method findProvider
   *
   * @param symbol
   * @param source
   * @return
   */
  private MdpFactory findProvider(Contract symbol,
                                  DataSource2 source)
  {
    // Maps the source to a provider. SERVER, OPTIONS, a null source and unknown market codes fall
    // back to newsCache, while YAHOO can leave the result null.
    MdpFactory provider = null;

    // A null source, which the router may return, is treated the same as SERVER.
    if ((source == null) || (source == DataSource2.SERVER)
            || (source == DataSource2.OPTIONS))
    {
      provider = this.newsCache;
    }
    else if (source == DataSource2.EQUITY)
    {
      provider = this.orderCache;
    }
    else if (source == DataSource2.YAHOO)
    {
      // For YAHOO, a rate contract uses depthCache only while it is online, and an equity uses
      // tradeCache only when onStart returns true. Any other case leaves provider null.
      provider = null;

      ContractFactory factory = ContractFactory.getInstance();

      if (factory.isRate(symbol)
              && this.depthCache.isOnline())
      {
        provider = this.depthCache;
      }
      else if (factory.isEquity(symbol)
               && this.tradeCache.onStart())
      {
        provider = this.tradeCache;
      }
    }
    else if (source == DataSource2.ERIS)
    {
      ServiceLocator locator = ServiceLocator.getInstance();
      // For ERIS, the provider is taken on each call from the quote handler's stock snapshot
      // cache, not from a field.
      provider = locator.getQuoteHandler().getStocks().getSnapshotCache();
    }
    else
    {
      ServiceLocator locator = ServiceLocator.getInstance();
      // Any other source is looked up by its code in the market API. A missing profile, or a
      // profile with no history provider, falls back to newsCache.
      AccountProfile princ =
        locator.getMarketAPI().lookup(source.getCode());
      provider = ((princ == null)
                  ? null
                  : princ.getHistory());

      if (provider == null)
      {
        provider = this.newsCache;
      }
    }

    return provider;
  }

  /**
   * Method mergeCache
   *
   * @param cache
   */
  void mergeCache(DataSourceSettings cache)
  {
    // A null argument, or the object already in use, changes nothing and notifies no one.
    if ((cache == null) || (cache == this.historyCache))
    {
      return;
    }

    // historyCache is overwritten in place, so its old contents must be copied out first to give
    // listeners both the old and the new state.
    DataSourceSettings oldCache = new DataSourceSettings();
    oldCache.copyFrom(this.historyCache);

    this.historyCache.copyFrom(cache);

    // Listeners receive the snapshot and the live historyCache. The snapshot is released once
    // every listener returns, so a listener that keeps it afterwards holds a released object.
    notifyListeners(oldCache, this.historyCache);

    oldCache.release();
  }

  /**
   * Method addListener
   *
   * @param l
   */
  public void addListener(CacheListener l)
  {
    this.listeners.add(l);
  }

  /**
   * Method removeListener
   *
   * @param l
   */
  public void removeListener(CacheListener l)
  {
    this.listeners.removeIdentity(l);
  }

  /**
   * Method notifyListeners
   *
   * @param oldCache
   * @param newCache
   */
  private void notifyListeners(DataSourceSettings oldCache,
                               DataSourceSettings newCache)
  {
    CacheListener l;

    // The size is read again on each pass, so a listener added during notification is called in
    // the same pass.
    for (int i = 0; i < this.listeners.size(); i++)
    {
      l = (CacheListener) this.listeners.get(i);
      l.onCacheChanged(oldCache, newCache);
    }
  }
}
