/*
 * Base class for MBOX indicators. It splits the chart's bars into runs of consecutive bullish or
 * bearish bars, sums the volume of each run, and answers per-bar questions about the run that
 * covers a bar. Results are kept in an Account cache. The cache is invalidated on every data-set
 * change, data change and refresh, and refreshed before each lookup. buildEntries fills an entry
 * list with the runs. Views get colors through an MboxColorSource that calls the subclass's
 * colorFor, and get data through one MboxSeriesAccessor per component.
 */
package CVS.q.c.m.mbox;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.DataSetProvider;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesCollection;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.VolumeValue;
import CVS.collections.ObjectList;

import java.awt.Color;

public abstract class MboxIndicator extends AbstractIndicator {
    /**
     * The cache is built around this indicator. Every change hook below invalidates it, so stale
     * runs are never served after the data moves.
     */
    private Account cache = new Account(this);
    private MboxColorSource colorSource = new MboxColorSource(this);
    private BarFirstValue highSource;
    private ClosePrice lowSource;
    private VolumeValue volumeSource;

    @Override
    public void dispose() {
        // dispose runs only once; the cache and color source are released before the base class is
        // disposed.
        if (isDisposed())
            return;
        cache.release();
        colorSource.release();
        super.dispose();
    }

    /**
     * buildEntries reads these three extractors, so recalculate must have run before any runs are
     * built.
     */
    @Override
    protected void recalculate() {
        highSource = new BarFirstValue();
        lowSource = new ClosePrice();
        volumeSource = new VolumeValue();
    }

    @Override
    public synchronized void setDataSet(AbstractChart tt) {
        super.setDataSet(tt);
        // The cache is invalidated after the base class switches charts, so the next lookup
        // rebuilds the runs from the new bars.
        cache.invalidate();
    }

    @Override
    protected DataSetProvider createSource(int e) {
        return new MboxSeriesAccessor(this, e);
    }

    @Override
    protected double computeComponentValue(String c, Object t) {
        // By default every value is NaN. MboxHistogram overrides this to return the run volume.
        return Double.NaN;
    }

    @Override
    public void onDataChanged(Object t) {
        super.onDataChanged(t);
        cache.invalidate();
    }

    @Override
    public synchronized void refresh(Object t) {
        super.refresh(t);
        cache.invalidate();
    }

    @Override
    public void refreshAndNotify(Object t) {
        super.refreshAndNotify(t);
        cache.invalidate();
    }

    /**
     * Bars outside any run report a length of 0, and isBullish reports false for them.
     */
    protected int patternLength(Object t) {
        MboxEntry s = findEntry(t);
        return s == null ? 0 : s.getLength();
    }

    protected boolean isBullish(Object t) {
        MboxEntry s = findEntry(t);
        return s == null ? false : s.isBullish();
    }

    protected boolean hasPattern(Object t) {
        return findEntry(t) != null;
    }

    protected String formatVolume(Object t) {
        MboxEntry s = findEntry(t);
        // Bars outside any run give an empty string rather than a number.
        return s == null ? "" : String.valueOf(s.getVolume());
    }

    protected MboxEntry findEntry(Object t) {
        // A null bar returns before the cache is touched. findOrCreateEntry differs only in
        // passing true to Account.find.
        if (t == null)
            return null;
        cache.refresh();
        return cache.find(t, false);
    }

    protected MboxEntry findOrCreateEntry(Object t) {
        if (t == null)
            return null;
        cache.refresh();
        return cache.find(t, true);
    }

    // Groups runs of consecutive bullish or bearish bars into entries
    void buildEntries(ObjectList l) {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        if (source == null)
            return;
        SeriesCollection asks = dataSet.getBars();
        if (asks == null)
            return;
        MboxEntry s = (MboxEntry) l.last();
        int p = s == null ? 0 : Math.max(asks.indexOf((PriceBar) s.getStart()), 0);
        bars:
        for (int r = 0; r < asks.size(); r++) {
            PriceBar ask = asks.get(r);
            // A bar is processed only when it is not null and source.isValid returns false for it.
            if (ask != null && !source.isValid(ask)) {
                double bullishValue = highSource.value(ask);
                double bearishValue = lowSource.value(ask);
                int tickIndex = 1;
                long bullishVolume = (long) volumeSource.value(ask);
                // A bar is bullish when its first value is not above its close. A first value of
                // 10.0 and a close of 10.5 take this branch. Double.compare ranks NaN above every
                // number, so a NaN first value takes the bearish branch.
                if (Double.compare(bullishValue, bearishValue) <= 0) {
                    Object currentPrice = ask;
                    while (true) {
                        // The run grows while each bar tickIndex steps ahead keeps the same
                        // direction, and each bar's volume is added. For up, up, down the run
                        // stops at tickIndex 2, with a length of 2 and the volume of the first two
                        // bars.
                        Object next = source.getValue(ask, tickIndex);
                        if (next == null || Double.compare(highSource.value(next), lowSource.value(next)) > 0) {
                            // The last bar of the run is passed as start and the first as end,
                            // which matches the index order that MboxEntry.covers checks.
                            l.add(new MboxEntry(this, currentPrice, ask, true, tickIndex, bullishVolume));
                            // Together with the loop's own increment, this jumps past the run. A
                            // 2-bar run starting at r=5 makes the next pass begin at 7.
                            r += tickIndex - 1;
                            // Continuing the outer loop skips the bearish check for a bar the
                            // bullish run has already consumed.
                            continue bars;
                        }
                        currentPrice = next;
                        bullishVolume += (long) volumeSource.value(next);
                        tickIndex++;
                    }
                }
                if (Double.compare(bullishValue, bearishValue) > 0) {
                    Object currentPrice = ask;
                    while (true) {
                        Object next = source.getValue(ask, tickIndex);
                        // The bearish case mirrors the bullish one. Its run ends at the first bar
                        // whose first value is at or below its close.
                        if (next == null || Double.compare(highSource.value(next), lowSource.value(next)) <= 0) {
                            l.add(new MboxEntry(this, currentPrice, ask, false, tickIndex, bullishVolume));
                            r += tickIndex - 1;
                            // break leaves only the inner loop, but nothing follows in the for
                            // body, so the outer loop goes on to the bar after the run.
                            break;
                        }
                        currentPrice = next;
                        bullishVolume += (long) volumeSource.value(next);
                        tickIndex++;
                    }
                }
            }
        }
    }

    protected void addDataView(PlotItem d) {
        if (d == null)
            return;
        // Every view shares one color source, so a view's colorFor calls reach the subclass's
        // colorFor.
        d.setGraphicsState(colorSource);
    }

    /**
     * Returning null marks a bar that has no color; MboxHistogramView skips such bars.
     */
    protected abstract Color colorFor(Object t);
}
