/*
 * Holds per-offset and aggregate deviation amounts for one account, converted into the currency
 * given by ArmDataSpec. applySettings creates, replaces or releases an AccountDeviationTracker to
 * match the DeviationSettings, and clears the stored arrays whenever the tracker changes. refresh
 * asks the tracker to update and copies its values into reusable MonetaryValue slots, which
 * getBucket and getTotal read. Slots are laid out by indexOf, with 2n+1 slots for a deviation
 * count n.
 */
package CVS.account.risk.monitor;

import CVS.deviation.AccountDeviationTracker;
import CVS.orderentry2.AccountDescription;
import CVS.contract.CurrencyCode;
import CVS.volatility.TickOffset;
import CVS.util.ErrorReporter;

public class ArmDataCache extends CVS.LifecycleObject {

  private AccountDescription sourceNode;
  private AccountDeviationTracker cache;
  private ActiveRowsListener options;
  private CurrencyCode timeScale;
  private DeviationSettings settings;
  private TickOffset[] levels;
  private MonetaryValue[] buckets;
  private MonetaryValue totals;
  /**
   * Set whenever the arrays are cleared, so hasData reports data until the next refresh.
   */
  private boolean dirty;

  public ArmDataCache(ArmDataSpec spec, ActiveRowsListener options) {
    this.sourceNode = spec.getSource();
    this.timeScale = spec.getTimeScale();
    this.options = options;
    this.dirty = true;
  }

  @Override
  public void release() {
    // A second release returns at once; the first releases the tracker and drops references.
    if (isReleased2()) return;
    if (cache != null) {
      cache.release();
      cache = null;
    }
    options = null;
    buckets = null;
    totals = null;
    sourceNode = null;
    super.release();
  }

  public void applySettings(DeviationSettings settings) {
    if (isReleased2()) return;
    this.settings = settings;
    // Disabled settings drop the tracker. Enabled settings rebuild it only when the deviation
    // count changes, e.g. from 2 to 3, so an unchanged count keeps both the tracker and the
    // arrays.
    if (!settings.isEnabled()) {
      if (cache != null) {
        cache.release();
        cache = null;
        reset();
      }
    } else {
      if (cache != null) {
        if (cache.getDeviationLevel() != settings.getDeviationCount()) {
          cache.release();
          cache = new AccountDeviationTracker(
                                              sourceNode,
                                              settings.getDeviationCount(),
                                              options);
          reset();
        }
      } else {
        cache = new AccountDeviationTracker(
                                            sourceNode,
                                            settings.getDeviationCount(),
                                            options);
        reset();
      }
    }
  }

  /**
   * Clearing the arrays forces transferData to size them for the current deviation count.
   */
  private void reset() {
    buckets = null;
    totals = null;
    levels = null;
    dirty = true;
  }

  /**
   * Returns null before the first refresh, or when the offset's slot falls outside the array.
   */
  public MonetaryValue getBucket(TickOffset offset) {
    MonetaryValue[] ary = buckets;
    if (ary == null) return null;
    int index = indexOf(offset);
    if ((index >= 0) && (index < ary.length)) {
      return ary[index];
    } else {
      return null;
    }
  }

  public MonetaryValue getTotal() {
    return totals;
  }

  // Positive offsets take even slots, negative offsets the odd slot just below their magnitude.
  private int indexOf(TickOffset offset) {
    // E.g. +2 gives 4, -2 gives 3 and 0 gives 0.
    int index = Math.abs(offset.getValue()) * 2;
    if (offset.getValue() < 0) index--;
    return index;
  }

  /**
   * Does nothing when there is no tracker.
   */
  public void refresh() {
    if (cache != null) {
      if (dirty) {
        dirty = false;
      }
      cache.updateDeviations();
      transferData();
    }
  }

  /**
   * True while a tracker exists and either the arrays were reset since the last refresh or the
   * tracker reports pending work.
   */
  public boolean hasData() {
    if (cache == null) return false;
    if (dirty) return true;
    return cache.isPending();
  }

  private void transferData() {
    try {
      AccountDeviationTracker localCache = cache;
      if (localCache == null) return;
      // Built once per reset: with count 2 the array has five places and keeps each TickOffset
      // whose slot is 0 through 4, that is offsets 0, ±1 and ±2 where they exist.
      if (levels == null) {
        levels = new TickOffset[(settings.getDeviationCount() * 2) + 1];
        TickOffset[] ary = TickOffset.values();
        int localIndex = 0;
        for (int a = 0; a < ary.length; a++) {
          TickOffset offset = ary[a];
          int index = indexOf(offset);
          if ((index >= 0) && (index < levels.length)) {
            levels[localIndex++] = offset;
          }
        }
      }
      TickOffset[] levelAry = levels;
      // Bucket objects are created once and then updated in place, so a reader holding a
      // MonetaryValue sees later refreshes.
      if (buckets == null) {
        buckets = new MonetaryValue[(settings.getDeviationCount() * 2) + 1];
        for (int a = 0; a < buckets.length; a++) {
          buckets[a] = new MonetaryValue();
        }
      }
      MonetaryValue[] bucketAry = buckets;
      for (int a = 0; a < levelAry.length; a++) {
        TickOffset level = levelAry[a];
        if (level == null) continue;
        int index = indexOf(level);
        if ((index < 0) || (index >= bucketAry.length)) continue;
        MonetaryValue bucket = bucketAry[index];
        double value;
        value = localCache.getDeviation(level);
        // Amounts in the tracker's currency are converted to the target currency.
        if (timeScale != localCache.getCurrency()) {
          value = convert(value, localCache.getCurrency(), timeScale);
        }
        bucket.set(timeScale, value);
      }

      if (totals == null) {
        totals = new MonetaryValue();
      }
      double value;
      value = localCache.getAggregateDeviation();
      if (timeScale != localCache.getCurrency()) {
        value = convert(value, localCache.getCurrency(), timeScale);
      }
      totals.set(timeScale, value);
    } catch (Throwable error) {
      // Failures are reported and leave whatever was already written.
      ErrorReporter.report(error, getClass(), "ARM - transfer data");
    }
  }

  private double convert(double value, CurrencyCode source, CurrencyCode target) {
    if (source != target) {
      value = CVS.contract.Currencies.convertAmount(
                                                              source,
                                                              value,
                                                              target);
    }
    return value;
  }
}
