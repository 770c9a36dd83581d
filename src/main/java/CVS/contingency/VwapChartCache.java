/*
 * Shares intraday charts per contract and period through one instance taken from a static pool.
 * getChart returns a cached chart, or fetches one through ChartFactory and caches it, or records a
 * missing marker when the fetch gives nothing, so later requests skip fetching. The constructor
 * schedules cleanupTask every 100 ms; cleanupExpired drops markers and charts unused for 60
 * seconds, marking removed charts done. Each lookup hit refreshes its entry's timestamp, so
 * entries in use stay cached.
 */
package CVS.contingency;

import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.DataSource2;
import CVS.chart.LookbackLimit;
import CVS.chart.ModeFlags;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

class VwapChartCache {
    /**
     * Holds the shared instance; getInstance casts whatever getOrCreate returns.
     */
    private static ExecutionStatePool instanceHolder = new ExecutionStatePool();

    /**
     * Entries carry contract, count as the period, status as the chart and a last-use timestamp;
     * each list is locked on itself while scanned.
     */
    private ObjectList chartEntries = new ObjectList(1);
    private ObjectList missingEntries = new ObjectList(1);
    private ExecutionTaskRunner cleanupTask = new ExecutionTaskRunner(this);

    public static VwapChartCache getInstance()
    {
            return (VwapChartCache) instanceHolder.getOrCreate();
    }

    VwapChartCache()
    {
            // First run after 100 ms, then every 100 ms.
            TimerRegistry.getInstance().getDefaultGroup().schedule(cleanupTask, 100L, 100L);
    }

    final void shutdown()
    {
            // Every cached chart is marked done before the list is released.
            synchronized (chartEntries) {
                    for (int i = chartEntries.size() - 1; i >= 0; i--) {
                            ExecutionState el = (ExecutionState) chartEntries.get(i);
                            el.status.markDone();
                    }
                    chartEntries.release();
            }

            missingEntries.release();
            cleanupTask.cancel();
    }

    public AbstractChart getChart(Contract contract, int period)
    {
            AbstractChart result = null;
            try {

                    // A missing marker short-circuits to null, so a pair that failed to load is
                    // not fetched again until its marker expires.
                    if (!hasMissingMarker(contract, period)) {
                            result = findCachedChart(contract, period);
                            if (result == null) {
                                    result = fetchChart(contract, period);
                                    if (result != null)
                                            cacheChart(contract, period, result);
                                    else markMissing(contract, period);
                            }
                    }

            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(),
                            "VWAP - charts - get for: " + contract);
            }
            return result;
    }

    public boolean isChartLoaded(Contract contract, int period)
    {
            AbstractChart result = null;
            boolean bypassIt = false;
            try {

                    // Never fetches; true only when a chart is already cached and no marker
                    // exists, and a hit refreshes its timestamp.
                    bypassIt = hasMissingMarker(contract, period);
                    if (bypassIt)
                            return false;

                    result = findCachedChart(contract, period);
                    return (result != null);

            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(),
                            "VWAP - charts - is loaded for: " + contract);
            }

            return false;
    }

    private AbstractChart findCachedChart(Contract contract, int period)
    {
            AbstractChart result = null;

            synchronized (chartEntries) {
                    for (int i = 0; i < chartEntries.size(); i++) {
                            ExecutionState el = (ExecutionState) chartEntries
                                    .get(i);
                            // A hit needs equal contract and period; refreshing its timestamp
                            // keeps it from expiring.
                            if (!el.contract.equals(contract) || !(el.count == period))
                                    continue;

                            result = el.status;
                            el.timestamp = System.currentTimeMillis();
                            break;

                    }
            }
            return result;
    }

    private void cacheChart(Contract contract, int period, AbstractChart chart)
    {
            ExecutionState newE = new ExecutionState(this);
            newE.contract = contract;
            newE.count = period;
            newE.status = chart;
            // New entries start at the current time, so they outlive cleanup for 60 seconds after
            // their last use.
            newE.timestamp = System.currentTimeMillis();
            chartEntries.add(newE);
    }

    private AbstractChart fetchChart(Contract contract, int count)
    {
            AbstractChart result = null;
            try {
                    // Builds an intraday descriptor from the contract name with a lookback of
                    // count; failures are reported and return null, which getChart turns into a
                    // missing marker.
                    LookbackLimit looked = new LookbackLimit((byte) 1,
                            count);
                    ChartDescriptor local = new ChartDescriptor(contract.getName(),
                            "intraday", 1, looked);

                    result = ChartFactory.getInstance().createChart(local,
                            new DataSource2(), ModeFlags.none(),
                            new ChartSettings2());
            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(),
                            "VWAP - charts - fetch for: " + contract);
            }
            return result;
    }

    private boolean hasMissingMarker(Contract contract, int period)
    {
            boolean result = false;
            synchronized (missingEntries) {
                    for (int i = 0; i < missingEntries.size(); i++) {
                            ExecutionState el = (ExecutionState) missingEntries
                                    .get(i);

                            if (!el.contract.equals(contract) || !(el.count == period))
                                    continue;
                            result = true;
                            // Refreshing on each hit means a marker asked for at least once every
                            // 60 seconds never expires.
                            el.timestamp = System.currentTimeMillis();
                            break;
                    }
            }
            return result;
    }

    private void markMissing(Contract contract, int count)
    {
            ExecutionState newE = new ExecutionState(this);
            newE.contract = contract;
            newE.count = count;
            // A null status is what makes this a missing marker rather than a chart.
            newE.status = null;
            newE.timestamp = System.currentTimeMillis();
            missingEntries.add(newE);
    }

    final void cleanupExpired()
    {
            try {
                    // An entry last used at time t is removed by the first run after t + 60000 ms.
                    long minTime = System.currentTimeMillis() - 60000L;
                    // remove only elements that expired
                    synchronized (missingEntries) {
                            // Scanning from the end lets removeRange(i, 1) delete the current
                            // entry without shifting ones still to visit.
                            for (int i = missingEntries.size() - 1; i >= 0; i--) {
                                    ExecutionState el = (ExecutionState) missingEntries
                                            .get(i);
                                    if (el.timestamp < minTime)
                                            missingEntries.removeRange(i, 1);
                            }
                    }

                    synchronized (chartEntries) {
                            for (int i = chartEntries.size() - 1; i >= 0; i--) {
                                    ExecutionState el = (ExecutionState) chartEntries.get(i);
                                    if (el.timestamp < minTime) {
                                            chartEntries.removeRange(i, 1);
                                            // A removed chart is marked done once it leaves the
                                            // cache; markers have no chart to finish.
                                            el.status.markDone();
                                    }
                            }
                    }

            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "VWAP - charts - cleanup");
            }
    }
}
