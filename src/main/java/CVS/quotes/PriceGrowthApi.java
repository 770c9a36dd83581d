/*
 * Returns, per contract and period, the last value of a past bar from a chart built with "day" and
 * 1 and loaded from the server, caching each result. getGrowth first checks a value cache keyed by
 * contract, period and the quote model's "td" value; on a miss with no chart loaded it queues a
 * ChartLoadTask and returns NaN, and loadChartData later stores the chart and notifies that
 * contract's listeners so they can ask again. A CacheResetTask clears both caches at most once
 * every 24 hours.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.ContinuationSettings;
import CVS.chart.DataSource2;
import CVS.chart.DataSourceType;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Hashtable;
import java.util.Objects;

public class PriceGrowthApi extends LifecycleObject {

    private CacheResetTask refreshTask;
    private ObjectList listeners;
    private QuoteSession growthSource;
    /**
     * Starts at -1 so that the first clearCaches call always clears.
     */
    private long lastClearTime;
    /**
     * Maps a GrowthKey to a Double result, NaN results included.
     */
    private Hashtable growthCache = new Hashtable();
    /**
     * Maps a Contract to its loaded AbstractChart.
     */
    private Hashtable chartCache = new Hashtable();

    public PriceGrowthApi() {
        listeners = new ObjectList(1);
        // Supplies the quote model whose "td" integer goes into each cache key.
        growthSource = new QuoteSession("PriceGrowth", BidAskMode.TOP_BID_ASK);
        lastClearTime = -1L;
        refreshTask = new CacheResetTask(this);
        // Scheduled with arguments 0 and 3600000 ms (one hour); clearCaches itself allows an
        // actual clear only once per day.
        TimerRegistry.getInstance().getDefaultGroup()
                .attachRepeating(refreshTask, 0L, 3600000L);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        // The caches are nulled here; clearCaches checks isReleased2 first and returns before
        // touching them.
        if (growthCache != null) {
            growthCache.clear();
            growthCache = null;
        }
        if (chartCache != null) {
            chartCache.clear();
            chartCache = null;
        }
        growthSource.release();
        refreshTask.cancelSafely();
        super.release();
    }

    public void addListener(PriceGrowthListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PriceGrowthListener listener) {
        listeners.removeIdentity(listener);
    }

    private void notifyListeners(Contract contract) {
        // Only listeners whose contract equals the loaded one are called; a throwing listener is
        // reported and the loop goes on to the rest.
        for (int i = 0; i < listeners.size(); i++) {
            PriceGrowthListener listener = (PriceGrowthListener) listeners.get(i);
            try {
                if (contract != null && Objects.equals(listener.getContract(), contract)) {
                    listener.onGrowthChanged();
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(),
                        "CVSContractPriceGrowthAPI - notify listeners");
            }
        }
    }

    public double getGrowth(Contract contract, Milestone milestone) {
        double result = Double.NaN;
        try {
            QuoteModel model = growthSource.getQuote(contract);
            if (model == null) return result;
            // A different value here gives a different key, so results cached under the old value
            // are not reused.
            int days = model.getInt("td");
            GrowthKey key = new GrowthKey(this);
            key.setContract(contract);
            key.setMilestone(milestone);
            key.setDays(days);
            if (growthCache.containsKey(key)) {
                return (Double) growthCache.get(key);
            }
            Object maybeChart = null;
            // With no chart loaded, loading runs asynchronously and this call returns NaN without
            // caching anything.
            if (!chartCache.containsKey(contract)) {
                requestChart(contract);
                return result;
            }
            AbstractChart chart = (AbstractChart) chartCache.get(contract);
            SeriesCollection bars = chart.getBars();
            // A missing or empty bar series also returns NaN without caching.
            if (bars == null || bars.size() == 0) return result;
            // Stays the current time if the calendar steps throw or the milestone matches none of
            // the branches below.
            long targetTime = System.currentTimeMillis();
            CalendarClock cal = CalendarClock.getServerCalendar();
            try {
                // The date arithmetic starts from the newest bar's openInterest value, used here
                // as that bar's time.
                cal.setTimeInMillis(bars.last().openInterest);
                cal.setField(14, 0);
                cal.setField(13, 0);
                cal.setField(12, 0);
                cal.setField(11, 0);
                int dayOfMonth = cal.getField(5);
                int dayOfYear = cal.getField(6);
                // Field 2 is then stepped by -12, +6, +3 and +2, so the snapshots sit at
                // cumulative offsets of -12, -6, -3 and -1 on that field, in the order of the
                // variable names.
                cal.addToField(5, 1);
                cal.addToField(2, -12);
                long oneYearAgo = cal.getTimeInMillis();
                cal.addToField(2, 6);
                long sixMonthsAgo = cal.getTimeInMillis();
                cal.addToField(2, 3);
                long threeMonthsAgo = cal.getTimeInMillis();
                cal.addToField(2, 2);
                long oneMonthAgo = cal.getTimeInMillis();
                cal.addToField(2, 1);
                // One more step brings field 2 back to a cumulative offset of 0, then the saved
                // dayOfMonth is subtracted; startOfYear moves field 6 by dayOfMonth minus
                // dayOfYear from there.
                cal.addToField(5, -dayOfMonth);
                long startOfMonth = cal.getTimeInMillis();
                cal.addToField(6, -dayOfYear + dayOfMonth);
                long startOfYear = cal.getTimeInMillis();
                if (milestone == Milestone.ONE_YEAR) {
                    targetTime = oneYearAgo;
                } else if (milestone == Milestone.SIX_MONTHS) {
                    targetTime = sixMonthsAgo;
                } else if (milestone == Milestone.THREE_MONTHS) {
                    targetTime = threeMonthsAgo;
                } else if (milestone == Milestone.ONE_MONTH) {
                    targetTime = oneMonthAgo;
                } else if (milestone == Milestone.THIS_MONTH) {
                    targetTime = startOfMonth;
                } else if (milestone == Milestone.THIS_YEAR) {
                    targetTime = startOfYear;
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(),
                        "CVSContractPriceGrowthAPI - get price value for contract: "
                        + contract + " and milestone: " + milestone);
            }
            CalendarClock.setServerCalendar(cal);
            // a bar up to 60 hours before the target time is accepted
            long tolerance = 216000000L;
            // the most recent bar is skipped
            for (int i = bars.size() - 2; i >= 0; i--) {
                PriceBar bar = bars.get(i);
                if (bar.openInterest <= targetTime && bar.openInterest >= targetTime - tolerance) {
                    // The bar's last value is returned as it is.
                    result = bar.last;
                    break;
                }
            }
            GrowthKey cacheKey = new GrowthKey(this);
            cacheKey.setContract(contract);
            cacheKey.setDays(days);
            cacheKey.setMilestone(milestone);
            synchronized (growthCache) {
                // NaN is cached too, so a missing bar is not searched for again until the key
                // changes or the caches are cleared.
                growthCache.put(cacheKey, result);
            }
            return result;
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(),
                    "CVSContractPriceGrowthAPI - get values for contract: "
                    + contract + " and milestone: " + milestone);
        }
        return result;
    }

    public void requestChart(Contract contract) {
        // Each call submits a new task to the "ChartLoad" context.
        ContextRegistry.getOrCreateInstance().getContext("ChartLoad")
                .submit(new ChartLoadTask(this, contract));
    }

    final void loadChartData(Contract contract) {
        try {
            // Re-checks the cache so a contract already loaded when the task runs is not built
            // again.
            if (!chartCache.containsKey(contract)) {
                ContinuationSettings cont = new ContinuationSettings(false, 0, false, false);
                ChartDescriptor desc = new ChartDescriptor(contract.getName(), "day", 1, null, cont);
                DataSource2 dataSource = new DataSource2();
                dataSource.setType(DataSourceType.SERVER);
                ModeFlags flags = ModeFlags.none();
                ChartSettings2 settings = new ChartSettings2();
                AbstractChart chart = ChartFactory.getInstance()
                        .createChart(desc, dataSource, flags, settings);
                // A null chart caches nothing, so the next getGrowth for that contract queues
                // another load.
                if (chart != null) {
                    synchronized (chartCache) {
                        chartCache.put(contract, chart);
                    }
                    notifyListeners(contract);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(),
                    "CVSContractPriceGrowthAPI - preform chart loading for contract: " + contract);
        }
    }

    final void clearCaches() {
        if (isReleased2()) return;
        try {
            long currentTime = System.currentTimeMillis();
            // Returns unless 86400000 ms (24 hours) have passed since the last clear.
            if (currentTime - lastClearTime < 86400000L) return;
            lastClearTime = currentTime;
            synchronized (growthCache) {
                if (growthCache != null) {
                    growthCache.clear();
                }
            }
            synchronized (chartCache) {
                if (chartCache != null) {
                    chartCache.clear();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(),
                    "CVSContractPriceGrowthAPI - remove all values from caches");
        }
    }
}
