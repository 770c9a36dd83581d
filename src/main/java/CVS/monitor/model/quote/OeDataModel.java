/*
 * Keeps one QuoteCache per contract for a quote monitor and answers field lookups from those
 * caches. The constructor builds the caches, submits one OrderHelper job per contract to a thread
 * pool, and schedules a repeating ModelRefreshJob. attachQuote links a quote to its cache and
 * onUnderlyingUpdated feeds quote updates into it; both set a shared dirty flag that the refresh
 * job turns into a single onReset on the listener. setFilter rewrites the period list that every
 * cache shares. release stops the refresh job, runs one UnregisterBidAskJob per contract and
 * clears the caches.
 */
package CVS.monitor.model.quote;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.equities.monitor.settings.ComponentsContingency;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.monitor.model.MonitorListener;
import CVS.q.f.c.c.a.quotes.QuoteCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * The {@link QuoteDataModel} implementation that is meant to power the OE Quote Monitor.
 *
 */
public class OeDataModel extends QuoteDataModel implements SyntheticQuoteListener {

  /**
   * Column keys that are return periods; the same strings are checked by QuoteCache.updateReturns
   * and matched in getValue.
   */
  private static final List PERIOD_KEYS = Arrays.asList("this_month", "one_month",
      "three_months", "six_months", "this_year", "one_year");

  static final Logger LOG = Logger.getLogger(OeDataModel.class.getSimpleName());

  static {
    // The logger gets its own console handler but its level is OFF, so LOG.log calls, such as
    // those in UnregisterBidAskJob, print nothing until the level is changed; turning off parent
    // handlers keeps records from being printed twice.
    ConsoleHandler handler = new ConsoleHandler();
    LOG.addHandler(handler);
    LOG.setLevel(Level.OFF);
    LOG.setUseParentHandlers(false);
  }

  private final ModelRefreshJob refreshJob;

  private final ConcurrentMap<Contract, QuoteCache> quoteCaches;

  /**
   * Set by attachQuote and onUnderlyingUpdated, and consumed by ModelRefreshJob, so a burst of
   * updates between two ticks produces only one onReset.
   */
  final AtomicBoolean dirty;

  /**
   * The same listener is handed to every QuoteCache as its owner.
   */
  final MonitorListener refreshListener;

  private final BidAskMode level;

  private final ExecutorService executor;

  /**
   * A synchronized list whose single instance is shared by every QuoteCache; setFilter changes it
   * in place.
   */
  private final List activePeriods;

  /**
   * <p>
   * Creates a new instance of this class.
   * </p>
   *
   * @param instruments the contracts
   * @param qlevel the QLevel
   * @param listener the listener
   */
  public OeDataModel(List instruments, BidAskMode qlevel, MonitorListener listener) {
    this.level = qlevel;
    this.refreshListener = listener;
    activePeriods = Collections.synchronizedList(new ArrayList<>());
    // Each contract becomes a key with its own QuoteCache. Duplicate contracts make
    // toConcurrentMap throw IllegalStateException, and a null contract fails because
    // ConcurrentHashMap rejects null keys.
    this.quoteCaches = (ConcurrentMap) instruments.stream()
        .collect(Collectors.toConcurrentMap(Function.identity(), cpl -> {
              return new QuoteCache(listener, activePeriods);
            }
        ));
    dirty = new AtomicBoolean(false);
    // This must run after the map is built, because createRegisterJobs reads the map's key set.
    List registerJobs = createRegisterJobs(qlevel);
    // The pool gets one thread per hundred jobs, with at least one: 250 contracts give 250 / 100 =
    // 2 threads, and 40 contracts give 1.
    executor = Executors.newFixedThreadPool(Math.max(1, registerJobs.size() / 100));
    registerJobs.forEach((Consumer<Runnable>) executor::execute);
    // shutdown lets the queued jobs finish but refuses new ones; the constructor does not wait for
    // them.
    executor.shutdown();
    refreshJob = new ModelRefreshJob(this);
    // The job keeps repeating on the default timer group until release cancels it.
    TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refreshJob, 500, 500);
  }

  @Override
  public void release() {
    if (isReleased()) {
      return;
    }
    // The flag is cleared and the job cancelled first, so no reset notification arrives after
    // release.
    dirty.set(false);
    refreshJob.cancelSafely();
    // shutdownNow drops registration jobs that are still queued and interrupts the ones running.
    executor.shutdownNow();
    // The jobs are built from the key set before quoteCaches.clear runs; if the two steps were
    // swapped, no jobs would be created.
    List unregisterJobs = createUnregisterJobs(level);
    ExecutorService exec = Executors
        .newFixedThreadPool(Math.max(1, unregisterJobs.size() / 100));
    unregisterJobs.forEach((Consumer<Runnable>) exec::execute);
    quoteCaches.clear();
    exec.shutdown();
    activePeriods.clear();
    super.release();
  }

  private List createUnregisterJobs(BidAskMode level) {
    return (List) quoteCaches.keySet()
        .stream()
        .map(cpl -> new UnregisterBidAskJob(level, cpl))
        .collect(Collectors.toList());
  }

  private List createRegisterJobs(BidAskMode level) {
    return (List) quoteCaches.keySet()
        .stream()
        .map(cpl -> new OrderHelper(this, level, cpl))
        .collect(Collectors.toList());
  }

  /**
   * Does nothing for an unknown contract or a null quote. Otherwise it registers this model so the
   * quote's updates reach onUnderlyingUpdated, lets setQuote refresh every field, and marks the
   * model dirty for the next tick.
   */
  void attachQuote(Contract contract, QuoteModel quote) {
    QuoteCache row = quoteCaches.get(contract);
    if (row == null) {
      return;
    }
    if (quote == null) {
      return;
    }
    quote.addListener(this);
    row.setQuote(quote);
    dirty.set(true);
  }

  /**
   * <p>
   * Returns the QuoteCache for the specified Contract.
   * </p>
   *
   * @param cpl the Contract
   * @return a possible QuoteCache
   */
  @Override
  public QuoteCache getQuote(Contract cpl) {
    return quoteCaches.get(cpl);
  }

  @Override
  public void setFilter(FilterSettings filter) {
    // Every column must be a ComponentsContingency. Only keys found in PERIOD_KEYS are kept.
    List list = (List) filter.getColumnSettings().getColumns().stream()
        .map(column -> ((ComponentsContingency) column).getKey())
        .filter(PERIOD_KEYS::contains)
        .collect(Collectors.toList());
    // The list is changed in place because each QuoteCache holds this same object; assigning a new
    // list would not reach them.
    activePeriods.clear();
    activePeriods.addAll(list);
    // An empty result leaves the return strings computed earlier untouched.
    if (!list.isEmpty()) {
      quoteCaches.values().forEach(QuoteCache::updateReturns);
    }
  }

  @Override
  public double getDouble(Contract cpl, String field) {
    // The contract must be one given to the constructor; otherwise q is null and the call throws.
    // Any other field name gives NaN.
    QuoteCache q = quoteCaches.get(cpl);
    switch (field) {
      case "ask":
        return q.getAskPrice().getValue();
      case "bid":
        return q.getBidPrice().getValue();
      case "last":
        return q.getLastPrice().getValue();
      default:
        break;
    }
    return Double.NaN;
  }

  @Override
  public Object getValue(Contract cpl, String field) {
    // An unknown field, or any error (which is reported with the contract and the field), gives
    // null. The two size fields come back as boxed longs.
    String fieldId = field;
    try {
      QuoteCache row = quoteCaches.get(cpl);
      switch (fieldId) {
        case "last":
          return row.getLastPrice();
        case "bid":
          return row.getBidPrice();
        case "ask":
          return row.getAskPrice();
        case "bid size":
          return row.getBidSize();
        case "ask size":
          return row.getAskSize();
        case "this_month":
          return row.getThisMonthReturn();
        case "one_month":
          return row.getOneMonthReturn();
        case "three_months":
          return row.getThreeMonthReturn();
        case "six_months":
          return row.getSixMonthReturn();
        case "this_year":
          return row.getThisYearReturn();
        case "one_year":
          return row.getOneYearReturn();
        case "net change":
          return row.getNetChange();
        case "net change percent":
          return row.getNetChangePercent();
        default:
          break;
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OEDataModel - getStringValue() - "
          + cpl + " id " + field);
    }
    return null;
  }

  @Override
  public long getSize(Contract cpl, String field) {
    QuoteCache row = quoteCaches.get(cpl);
    switch (field) {
      case "bid size":
        return row.getBidSize();
      case "ask size":
        return row.getAskSize();
      default:
        break;
    }
    // Any field other than the two sizes gives 0.
    return 0L;
  }

  @Override
  public void onUnderlyingUpdated(QuoteModel quoteData, ObjectListView updates) {
    // After release the caches are cleared, so updates that arrive late are dropped here.
    if (isReleased()) {
      return;
    }
    try {
      Contract contract = quoteData.getUnderlying();
      QuoteCache row = quoteCaches.get(contract);
      // updates lists the codes of the changed fields; handleUpdate refreshes only the fields
      // those codes affect.
      row.handleUpdate(updates);
      dirty.set(true);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OEDataModel - quoteUpdated() - " + quoteData);
    }
  }

  /**
   * Only whole-underlying updates are used, so the per-field callbacks do nothing.
   */
  @Override
  public void onFieldDeleted(QuoteModel quoteData, String s, double v, long l, int i) {
    // intentionally left blank
  }

  @Override
  public void onFieldInserted(QuoteModel quoteData, String s, double v, long l, int i) {
    // intentionally left blank
  }

  @Override
  public void onFieldReplaced(QuoteModel quoteData, String s, double v, double v1, long l, int i) {
    // intentionally left blank
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", OeDataModel.class.getSimpleName() + "[", "]")
        .add("oeRows=" + quoteCaches)
        .add("level=" + level)
        .toString();
  }

}
