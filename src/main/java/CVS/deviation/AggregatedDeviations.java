package CVS.deviation;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Currencies;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.volatility.TickOffset;

import java.util.Hashtable;
import java.util.Iterator;

// aggregates deviation values across positions
public class AggregatedDeviations extends LifecycleObject {
    /**
     * Keyed by the generated contract key, so results for the same contract share one entry.
     */
    private Hashtable entries;
    /**
     * Cached sum of all entries; it is set to null whenever entries change.
     */
    private DeviationData aggregate;
    private CurrencyCode currency;

    public AggregatedDeviations() {
        entries = new Hashtable();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        entries.clear();
        super.release();
    }

    // appends a position's deviation results, keyed by its instrument
    public void appendPosition(Contract contract, DeviationResult result) {
        if (isReleased2() || contract == null || result == null) return;
        try {
            // The currency comes from the first contract appended after a reset.
            if (currency == null) currency = contract.getCurrency().getCurrency();
            // uniqueKey of this instrument
            String key = contract.getName();
            // create the data placeholder
            DeviationData data = (DeviationData) entries.get(key);
            if (data == null) {
                data = new DeviationData(this, contract.getCurrency().getCurrency());
                entries.put(key, data);
            }
            // tick offsets covered by the result
            TickOffset[] ticks = TickOffset.valuesForRange(result.getSize());
            // With null ticks the entry stays empty. The resize below clears this entry's earlier
            // values when the length changes, so results for one contract must share a size to
            // accumulate.
            if (ticks == null) return;
            // adjust vector length
            data.resize(ticks.length);
            // copy/mark all visible ticks in the selected range
            for (int i = 0; i < ticks.length; i++) {
                // toIndex maps offsets as 0 to 0, +1 to 2, -1 to 1, +2 to 4 and -2 to 3. A range
                // -n..+n has 2n+1 offsets with indexes 0..2n, matching the resized length.
                TickOffset tick = ticks[i];
                // data indexes - negative tick offsets are odd, positive even
                int index = toIndex(tick);
                // update deviation value - don't touch if NaN
                double value = result.getValue(tick);
                if (!Double.isNaN(value)) {
                    // Arrays start at 0.0, so the first value is added to zero. Deviations and
                    // values sum across results: 1.5 then 2.0 gives 3.5.
                    if (Double.isNaN(data.deviations[index])) data.deviations[index] = value;
                    else data.deviations[index] += value;
                }
                // update $ value of deviation - don't touch if NaN
                value = result.getScaledAdjustment(tick);
                if (!Double.isNaN(value)) {
                    if (Double.isNaN(data.values[index])) data.values[index] = value;
                    else data.values[index] += value;
                }
                // update absolute value of deviation - don't touch if NaN
                value = result.getAdjustment(tick);
                // plain copy of the adjustment points
                if (!Double.isNaN(value)) data.absoluteValues[index] = value;
                // plain copy of the count
                int direction = result.getCount(tick);
                // Absolute values and counts are overwritten, so the last result for a contract
                // wins.
                data.directions[index] = direction;
            }
            // invalidate aggregated result
            aggregate = null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PTR - aggregated deviations data, append position");
        }
    }

    // empty the summary vector
    public void reset() {
        // The next append sets the currency again.
        try {
            entries.clear();
            aggregate = null;
            currency = null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PTR - aggregated deviations data, cleanup");
        }
    }

    // request data recalculate
    public void invalidate() {
        // Recomputes only when the cache was dropped; otherwise the cached dataset is kept.
        computeAggregate();
    }

    private double convertCurrency(double amount, CurrencyCode from, CurrencyCode to) {
        // When the codes match, the amount is returned unchanged without a lookup.
        if (from == to) return amount;
        else return Currencies.convertAmount(from, amount, to);
    }

    /**
     * Locks this object, the same lock AccountDeviationTracker holds around reset, append and
     * reads. The per-entry minimums are written back into each entry.
     */
    private synchronized DeviationData computeAggregate() {
        // cached result
        if (aggregate != null) return aggregate;
        // create new aggregated dataset for the current position set
        DeviationData data = new DeviationData(this, this.currency);
        // aggregates all deviation results from all positions into this single result value
        try {
            // flag the case when there's a single position reported
            boolean singlePosition = (entries.size() == 1 ? true : false);
            // increment our accumulators
            synchronized (entries) {
                // Every entry must have the same length, because a different one resizes data and
                // clears what earlier entries added. With two or more entries, absolute values and
                // counts stay 0.0 and 0.
                for (Iterator it = entries.values().iterator(); it.hasNext(); ) {
                    // current data entry is iterated
                    DeviationData current = (DeviationData) it.next();
                    // aggregates individual 1-tick to +/- vector offsets of each entry
                    data.resize(current.size());
                    for (int i = 0; i < data.size(); i++) {
                        // flip to a common currency for all accumulations
                        double amount = current.deviations[i];
                        if (data.currency != current.currency) amount = convertCurrency(amount, current.currency, data.currency);
                        data.deviations[i] += amount;
                        // capture the min of all deviations for the position
                        if (i == 0) current.deviationTotal = current.deviations[i];
                        else current.deviationTotal = Math.min(current.deviationTotal, current.deviations[i]);
                        // accumulate $ values
                        data.values[i] += current.values[i];
                        // capture the min of all values for the position
                        if (i == 0) current.valueMin = current.values[i];
                        else current.valueMin = Math.min(current.valueMin, current.values[i]);
                        // for a single position only do we show these
                        if (singlePosition) {
                            // accumulate absolute values
                            data.absoluteValues[i] += current.absoluteValues[i];
                            // capture the min of all absolute values for the position
                            if (i == 0) current.absoluteMin = current.absoluteValues[i];
                            else current.absoluteMin = Math.min(current.absoluteMin, current.absoluteValues[i]);
                            // accumulate sales count per tick
                            data.directions[i] += current.directions[i];
                            // capture the min of all sales counts for the position
                            if (i == 0) current.directionMin = current.directions[i];
                            else current.directionMin = Math.min(current.directionMin, current.directions[i]);
                        }
                    }
                    // accumulate the total for the position
                    double total = current.deviationTotal;
                    // add it to the account total flipping currency if needed
                    if (data.currency != current.currency) total = convertCurrency(total, current.currency, data.currency);
                    // Each entry's deviationTotal is its minimum over all indexes, not a sum: {2,
                    // -1, 3} gives -1. The account total sums those minimums, so -1 and -4 give
                    // -5.
                    data.deviationTotal += total;
                    // accumulate $ min value as well
                    data.valueMin += current.valueMin;
                    // for a single position only do we show these
                    if (singlePosition) {
                        // accumulate the absolute min as well for a single position
                        data.absoluteMin += current.absoluteMin;
                        // accumulate count min as well
                        data.directionMin += current.directionMin;
                    }
                }
            }
        } catch (Throwable e) {
            // Even after an exception, the partial dataset is cached and returned.
            ErrorReporter.report(e, getClass(), "PTR - aggregated deviations data, compute");
        }
        // cache result
        aggregate = data;
        // done
        return data;
    }

    public CurrencyCode getCurrency() {
        // Null before the first append and after reset.
        return currency;
    }

    // with absolute negative/positive tick offsets - eg -3 ... 0 ... +2
    public double getDeviation(TickOffset tick) {
        DeviationData data = computeAggregate();
        int index = toIndex(tick);
        // With no entries the size is 0, so every offset returns NaN, while totals and minimums
        // are 0.0.
        if (index < 0 || index >= data.size()) return Double.NaN;
        return data.deviations[index];
    }

    // total of all accumulated deviation values
    public double getTotalDeviation() {
        return computeAggregate().deviationTotal;
    }

    // with absolute negative/positive tick offsets - eg -3 ... 0 ... +2 in $$$$ value of given tick offset
    public double getValue(TickOffset tick) {
        DeviationData data = computeAggregate();
        int index = toIndex(tick);
        if (index < 0 || index >= data.size()) return Double.NaN;
        return data.values[index];
    }

    // accumulated minimum $ values
    public double getValueMin() {
        return computeAggregate().valueMin;
    }

    // with absolute negative/positive tick offsets - eg -3 ... 0 ... +2
    public double getAbsoluteValue(TickOffset tick) {
        // only accumulated when there's a single position
        DeviationData data = computeAggregate();
        int index = toIndex(tick);
        if (index < 0 || index >= data.size()) return Double.NaN;
        return data.absoluteValues[index];
    }

    // accumulated minimum absolute values
    public double getAbsoluteValueMin() {
        // only accumulated when there's a single position
        return computeAggregate().absoluteMin;
    }

    // with absolute negative/positive tick offsets - eg -3 ... 0 ... +2
    public int getDirection(TickOffset tick) {
        // only accumulated when there's a single position
        DeviationData data = computeAggregate();
        int index = toIndex(tick);
        // Out-of-range offsets return 0 here rather than NaN, since counts are int.
        if (index < 0 || index >= data.size()) return 0;
        return data.directions[index];
    }

    // accumulated minimum counts
    public int getDirectionMin() {
        // only accumulated when there's a single position
        return computeAggregate().directionMin;
    }

    // maps a tick offset to a data index
    private int toIndex(TickOffset tick) {
        // data indexes - negative tick offsets are odd, positive even
        int index = Math.abs(tick.getValue()) * 2;
        // negative?
        if (tick.getValue() < 0) index--;
        // Examples: -3 gives 5 and +2 gives 4.
        return index;
    }
}
