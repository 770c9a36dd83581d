/*
 * Shares reference-counted charts and indicators among callers by description, building them on
 * first use and handing them to a host for delayed release. registerChart and registerIndicator
 * reuse a live entry, recover one whose release is pending in the ChartHost, or create a new chart
 * or indicator from the parsed description. Each call raises the entry's count. unregisterChart
 * and unregisterIndicator lower it; at zero they remove the entry and pass it to the host for
 * scheduled release. entryList holds the live charts under its own monitor, and indicator entries
 * live inside their ChartEntry.
 */
package CVS.chartmonitor;

import CVS.util.TimerRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ConsoleLogger;
import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartFactory;
import CVS.chart.DataSource2;
import CVS.chart.ChartSettings2;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.chart.ModeFlags;
import CVS.chart.PFChartSpec;
import CVS.chart.ChartDescriptor;
import CVS.chart.SpreadDescriptor;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.util.Iterator;

@SuppressWarnings({
    "ThrowableResultOfMethodCallIgnored"
})
public class ChartRegistry extends LifecycleObject {

    // Holds chart and indicator entries whose release is pending.
    private ChartHost entries;
    private ObjectList entryList = new ObjectList();

    public ChartRegistry() {

        super();

        entries = new ChartHost(this);
        // The host is handed to the default timer group's schedule with 0 and 500 ms.
        TimerRegistry.getInstance().getDefaultGroup().schedule(entries, 0L, 500L);
    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        // Every live chart is released while the list lock is held, then the list itself. Pending
        // entries in the host are flushed afterwards.
        synchronized(entryList) {
            for(Object o : entryList) {
                ChartEntry entry = (ChartEntry) o;
                releaseChart(entry);
            }
            entryList.release();
        }

        entries.flushPending();

        super.release();
    }

    // Order matters here. Indicators are released through IndicatorRegistry before their entries
    // drop the indicator, and getChart is read for markDone before chart.release nulls it.
    // Failures are reported and swallowed, so the caller goes on with the other charts.
    void releaseChart(ChartEntry chart) {
        try {
            IndicatorRegistry registry = IndicatorRegistry.getInstance();
            Iterator iterator = chart.indicatorIterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IndicatorEntry indicator = (IndicatorEntry) iterator.next();
                    registry.releaseIndicator(indicator.getChart());
                    indicator.release();
                }
            }
            chart.getChart().markDone();
            chart.release();
        } catch(Throwable th) {
            ErrorReporter.report(th, this.getClass(), "release chart entry");
        }
    }

    // Returns the shared chart, or null when creation fails. Example: two calls for the same
    // description create one chart, and its count ends at 2.
    public AbstractChart registerChart(String description) {

        ConsoleLogger.println("[.]CHM: register chart: " + description);

        synchronized(entryList) {
            ChartEntry entry = findChart(description);
            if (entry == null) {
              // A chart waiting for release is taken back from the host instead of being rebuilt,
              // which cancels its release.
              entry = entries.takePendingChart(description);
              if (entry != null) {
                  ConsoleLogger.println("[..]CHM: release canceled for chart: " + description);
              } else {
                  ConsoleLogger.println("[..]CHM: create chart: " + description);
                  AbstractChart chart = createChart(description);
                  if (chart == null) {
                      ConsoleLogger.println("[..]CHM: failed to create chart: " + description);
                      return null;
                  }
                  entry = new ChartEntry(this, description, chart);
              }
              // Only recovered and new entries are added; a reused entry is already in the list.
              entryList.add(entry);
            }

            // The count rises for every successful call, including reuse.
            entry.incrementRefCount();
            ConsoleLogger.println("[.]CHM: ref = " + entry.getRefCount() + " for chart: " + description);

            return entry.getChart();
        }
    }

    public void unregisterChart(String description) {

        ConsoleLogger.println("[.]CHM: unregister chart: " + description);

        synchronized(entryList) {
            ChartEntry entry = findChart(description);
            if (entry == null) {
                return;
            }

            entry.decrementRefCount();
            ConsoleLogger.println("[.]CHM: ref = " + entry.getRefCount() + " for chart: " + description);

            // At zero the entry leaves the live list at once, so a later registerChart can reach
            // it only through takePendingChart.
            if (entry.isUnused()) {
                entryList.removeIdentity(entry);
                ConsoleLogger.println("[..]CHM: schedule release for chart: " + description);
                entries.scheduleChartRelease(description, entry);
            }
        }
    }

    private ChartEntry findChart(String description) {
        synchronized(entryList) {
            for (int i = 0; i < entryList.size(); i++) {
                ChartEntry entry = (ChartEntry) entryList.get(i);
                if (entry.getChartName().equals(description)) {
                    return entry;
                }
            }
            return null;
        }
    }

    // Tries spread, then regular, then PF chart parsing, and the first that parses wins. Each
    // chart is built with a fresh DataSource2, no mode flags and new ChartSettings2. Returns null
    // when nothing parses or an error is reported.
    private AbstractChart createChart(String description) {

        try {
            ChartFactory chartFactory = ChartFactory.getInstance();
            DescriptionParser parser = DescriptionParser.getInstance();

            SpreadDescriptor spread = parser.parseSpreadChart(description);
            if (spread != null) {
                return chartFactory.createSpread(spread, new DataSource2(), ModeFlags.none(), new ChartSettings2());
            }

            ChartDescriptor chart = parser.parseRegularChart(description);
            if (chart != null) {
                return chartFactory.createChart(chart, new DataSource2(), ModeFlags.none(), new ChartSettings2());
            }

            PFChartSpec pfChart = parser.parsePfChart(description);
            if (pfChart != null) {
                return chartFactory.createPfChart(pfChart, new DataSource2(), ModeFlags.none(), new ChartSettings2());
            }

        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "create chart for: " + description);
        }
        return null;
    }

    // The pending-release key is chartName + " - " + indicatorName. Returns the shared indicator,
    // or null on failure.
    public AbstractIndicator registerIndicator(String chartName, String indicatorName) {

        String description = chartName + " - " + indicatorName;

        ConsoleLogger.println("[.]CHM: register indicator: " + description);

        // A live indicator is found only through its live chart entry.
        IndicatorEntry indicatorEntry = findIndicator(chartName, indicatorName);
        if (indicatorEntry == null) {

            indicatorEntry = entries.takePendingIndicator(description);
            if (indicatorEntry != null) {
                ConsoleLogger.println("[..]CHM: release canceled for indicator: " + description);
                // A recovered indicator needs its chart to still be live. Otherwise the indicator
                // is released and null is returned.
                ChartEntry chartEntry = findChart(chartName);
                if (chartEntry == null) {
                    ConsoleLogger.println("[..]CHM: CRITICAL - failed to recover indicator: " + description);
                    releaseIndicator(indicatorEntry.getChart());
                    indicatorEntry.release();
                    return null;
                }
                chartEntry.addIndicator(indicatorEntry);

            } else {
                ConsoleLogger.println("[..]CHM: create indicator: " + description);
                AbstractIndicator indicator = createIndicator(indicatorName);
                if (indicator == null) {
                    ConsoleLogger.println("[..]CHM: failed to create indicator: " + description);
                    return null;
                }
                // A new indicator takes its own reference on the chart, which creates the chart if
                // needed.
                registerChart(chartName);
                ChartEntry chartEntry = findChart(chartName);
                if (chartEntry == null) {
                    ConsoleLogger.println("[..]CHM: failed to create indicator: " + description);
                    releaseIndicator(indicator);
                    return null;
                }
                // A failure to bind the indicator to the chart is reported, but the indicator is
                // still registered.
                try {
                    indicator.setDataSet(chartEntry.getChart());
                } catch(Throwable th) {
                    ErrorReporter.report(th, this.getClass(), "apply indicator [" + indicatorName + "] to chart [" + chartName + "]");
                }
                indicatorEntry = new IndicatorEntry(this, indicatorName, indicator);
                chartEntry.addIndicator(indicatorEntry);
            }
        }

        indicatorEntry.incrementRefCount();
        ConsoleLogger.println("[.]CHM: ref = " + indicatorEntry.getRefCount() + " for indicator: " + description);

        return indicatorEntry.getChart();
    }

    // Parses the name into a DataSeries and creates the indicator from the series name. It then
    // pairs the indicator's name parts with the series values in order, stopping at the shorter
    // sequence, and skips keys with no matching property. Example: name parts a, b, c with values
    // 10, 20 set only a and b.
    private AbstractIndicator createIndicator(String indicatorName) {
        try {
            DescriptionParser parser = DescriptionParser.getInstance();
            DataSeries series = parser.parseIndicator(indicatorName);
            if (series == null) {
                return null;
            }

            IndicatorRegistry indicatorRegistry = IndicatorRegistry.getInstance();
            AbstractIndicator indicator = indicatorRegistry.createFromDescription(series.getName());
            if (indicator == null) {
                // The parsed series is released only when no indicator could be created.
                series.release();
                return null;
            }

            // apply values to parameters
            PropertyContainer container = indicator.getProperties();
            PropertyUpdater updater = PropertyUpdater.getInstance();
            Iterator keyIter = indicator.iterateNameParts();
            Iterator valIter = series.getSeries().iterator();
            while(keyIter.hasNext() && valIter.hasNext()) {
                String key = (String) keyIter.next();
                String value = (String) valIter.next();
                Property property = container.getProperty(key);
                if (property == null) {
                    continue;
                }
                updater.updateProperty(property, value);
            }

            return indicator;

        } catch(Throwable th) {
            ErrorReporter.report(th, this.getClass(), "create indicator for " + indicatorName);
        }
        return null;
    }

    void releaseIndicator(AbstractIndicator indicator) {
        if (indicator == null) {
            return;
        }
        try {
            IndicatorRegistry registry = IndicatorRegistry.getInstance();
            registry.releaseIndicator(indicator);
        } catch(Throwable th) {
            ErrorReporter.report(th, this.getClass(), "release indicator " + indicator.getName());
        }
    }

    // Does nothing when the chart or the indicator is not live. At zero the indicator leaves its
    // chart entry and is scheduled for release under the combined description.
    public void unregisterIndicator(String chartName, String indicatorName) {

        String description = chartName + " - " + indicatorName;

        ConsoleLogger.println("[.]CHM: unregister indicator: " + description);

        ChartEntry chartEntry = findChart(chartName);
        if (chartEntry == null) {
            return;
        }

        IndicatorEntry indicatorEntry = chartEntry.findIndicator(indicatorName);
        if (indicatorEntry == null) {
            return;
        }

        indicatorEntry.decrementRefCount();
        ConsoleLogger.println("[.]CHM: ref = " + indicatorEntry.getRefCount() + " for indicator: " + description);

        if (indicatorEntry.isUnused() == false) {
            return;
        }

        chartEntry.removeIndicator(indicatorEntry);
        ConsoleLogger.println("[..]CHM: schedule release for indicator: " + description);

        entries.scheduleIndicatorRelease(description, chartName, indicatorEntry);
    }

    private IndicatorEntry findIndicator(String chartDescription, String indicatorDescription) {
        ChartEntry chartEntry = findChart(chartDescription);
        if (chartEntry == null) {
            return null;
        }
        return chartEntry.findIndicator(indicatorDescription);
    }
}
