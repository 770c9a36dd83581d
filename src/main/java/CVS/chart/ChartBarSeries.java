/*
 * Gives callers a narrow view over one chart and its primitives manager. Bar counts and the
 * reference time come from the manager's group store, the data size from the chart's bar list, and
 * saved settings from the primitives manager. Its main job is inserting bars: addBars appends new
 * points, shifts existing bars right to open a gap, fills the gap by linear interpolation between
 * its neighbours and then fires update and add events. Release nulls all three references, after
 * which every query returns 0 or null and every mutator does nothing.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.charts.primitives.CoordinatesOffset;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class ChartBarSeries extends LifecycleObject
{
    private AbstractChart source;
    private ChartPrimitivesManager chart;
    /**
     * Group store taken from the primitives manager at construction; the three count and time
     * getters read it.
     */
    private CoordinatesOffset series;

    protected ChartBarSeries(AbstractChart chart, ChartPrimitivesManager primitives)
    {
        this.source = chart;
        this.chart = primitives;
        this.series = primitives.getGroupStore();
    }

    @Override
    protected void release()
    {
        // Returns early when already released, so repeated calls skip the clean-up and the base
        // release.
        if (isReleased2()) {
            return;
        }
        this.source = null;
        this.chart = null;
        this.series = null;
        super.release();
    }

    public int getBarCount()
    {
        return this.series == null ? 0 : this.series.getOffset();
    }

    public long getTimestamp()
    {
        return this.series == null ? 0L : this.series.getRefTimestamp();
    }

    public int getVisibleCount()
    {
        return this.series == null ? 0 : this.series.getRefIndex();
    }

    public int getDataSize()
    {
        return this.source == null ? 0 : this.source.getBars().size();
    }

    public void setRange(int left, int right)
    {
        AbstractChart chart = this.source;
        if (chart == null) {
            return;
        }
        chart.removeRange(left, right);
    }

    /**
     * Adds one period to timestamp based on the instrument type: fixed spans for day, week, month,
     * quarterly and yearly, and getRange minutes for intraday, so a range of 5 adds 300000 ms.
     */
    private long nextTime(long timestamp, AbstractChart chart)
    {
        String period = chart.getSymbolInfo().getInstrument().getType();
        if ("day".equals(period)) {
            return timestamp + 86400000L;
        }
        if ("week".equals(period)) {
            return timestamp + 604800000L;
        }
        if ("month".equals(period)) {
            // 31 days
            return timestamp + 2678400000L;
        }
        if ("quarterly".equals(period)) {
            // 91 days
            return timestamp + 7862400000L;
        }
        if ("yearly".equals(period)) {
            // 365 days
            return timestamp + 31536000000L;
        }
        if ("intraday".equals(period)) {
            return timestamp + chart.getSymbolInfo().getInstrument().getRange() * 60 * 1000;
        }
        // For any other type it starts from the chart-time value of timestamp and adds whole
        // minutes until toChartTime gives a different value, returning that first changed step.
        long chartTime = chart.toChartTime(timestamp);
        long shift = 60000L;

        // Step forward one minute at a time until the chart time changes.
        long result = chartTime;
        while (chart.toChartTime(result) == chartTime) {
            result += shift;
        }
        return result;
    }

    /**
     * Inserts count bars at position index, reading the bar at index - 1 as the left neighbour; a
     * failure anywhere is reported rather than thrown.
     */
    public void addBars(int index, int count)
    {
        AbstractChart chart = this.source;
        if (chart == null) {
            return;
        }
        // Auto-update stays on for the whole insert and is switched off after the try, so it is
        // reset even when the insert fails.
        chart.setAutoUpdate(true);
        try {
            int oldSize = getDataSize();
            PriceBar last = chart.getBars().last();
            long savedTime = last.openInterest;
            int savedStatus = last.status;

            // New points are appended at the end first, each one period after the previous, so the
            // list grows by count before anything is moved.
            for (int i = 0; i < count; i++) {
                PriceBar bar = chart.createPoint();
                bar.openInterest = nextTime(savedTime, chart);
                bar.status = CalendarDayResolver.getInstance().getDayOfMonth(bar.openInterest);
                savedTime = bar.openInterest;
                savedStatus = bar.status;
                chart.addToStorage(bar);
            }

            // Walks from the end down so each source bar, count positions earlier, is read before
            // it is overwritten; with 10 bars after appending, index 4 and count 2, bar 9 gets bar
            // 7, down to bar 6 getting bar 4.
            for (int i = getDataSize() - 1; i >= index + count; i--) {
                PriceBar target = chart.getBars().get(i);
                PriceBar source1 = chart.getBars().get(i - count);
                copyBar(source1, target);
            }

            PriceBar before1 = chart.getBars().get(index - 1);
            PriceBar after1 = chart.getBars().get(index + count);
            // Gap bar i takes proportion (i + 1) / count between bar index - 1 and bar index +
            // count; with count 2 that is 0.5 then 1.0, so the last inserted bar matches its right
            // neighbour in the blended fields.
            for (int i = 0; i < count; i++) {
                PriceBar current = chart.getBars().get(index + i);
                interpolateBar(before1, after1, current, ((float)(i + 1) / count));
            }

            // Bars from index to the old end are reported as updated and the positions past the
            // old end as added, each through its own event.
            Vector updated = new Vector(oldSize - index);
            Vector added = new Vector(count);

            for (int i = index; i < oldSize; i++) {
                updated.add(chart.getBars().get(i));
            }
            for (int i = oldSize; i < getDataSize(); i++) {
                added.add(chart.getBars().get(i));
            }
            chart.fireChartPointsUpdated(updated);
            chart.fireChartPointsAdded(added);
            updated.clear();
            added.clear();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TST - add bars to chart");
        }
        chart.setAutoUpdate(false);
    }

    /**
     * Copies every bar field listed here from source into target; does nothing when either is
     * null.
     */
    private void copyBar(PriceBar source, PriceBar target)
    {
        if ((source == null) || (target == null)) {
            return;
        }
        target.first = source.first;
        target.high = source.high;
        target.flags = source.flags;
        target.last = source.last;
        target.low = source.low;
        target.volume = source.volume;
        target.prevSettlement = source.prevSettlement;
        target.tradeCount = source.tradeCount;
        target.openInterest = source.openInterest;
        target.status = source.status;
        target.timestamp = source.timestamp;
    }

    /**
     * Fills entry by linear blending. With only after present it copies after; with only before
     * present it copies before but keeps entry's own openInterest and status. With both it blends
     * prices, volume, openInterest, status and timestamp, taking flags, prevSettlement and
     * tradeCount from before.
     */
    private void interpolateBar(PriceBar before, PriceBar after, PriceBar entry, float proportion)
    {
        if (entry == null) {
            return;
        }
        if ((before == null) && (after == null)) {
            return;
        }
        if (before == null) {
            copyBar(after, entry);
            return;
        }
        if (after == null) {
            long oldInterest = entry.openInterest;
            int oldStatus = entry.status;

            copyBar(before, entry);
            entry.openInterest = oldInterest;
            entry.status = oldStatus;
            return;
        }
        // For example, before.first 10, after.first 20 and proportion 0.25 give 12.5; the blended
        // count and time fields below are rounded with Math.round after scaling.
        entry.first = (before.first + (after.first - before.first) * proportion);
        entry.high = (before.high + (after.high - before.high) * proportion);
        entry.flags = before.flags;
        entry.last = (before.last + (after.last - before.last) * proportion);
        entry.low = (before.low + (after.low - before.low) * proportion);
        entry.volume = (before.volume + Math.round((after.volume - before.volume) * proportion));
        entry.prevSettlement = before.prevSettlement;
        entry.tradeCount = before.tradeCount;
        entry.openInterest = (before.openInterest + Math.round((after.openInterest - before.openInterest) * proportion));
        entry.status = (before.status + Math.round((after.status - before.status) * proportion));
        entry.timestamp = (before.timestamp + Math.round((after.timestamp - before.timestamp) * proportion));
    }

    /**
     * Returns null once released; otherwise returns the primitives manager's saved primitives.
     */
    public XmlNode getSettings()
    {
        ChartPrimitivesManager chart = this.chart;
        return chart == null ? null : chart.savePrimitives();
    }

    public void setSettings(XmlNode settings)
    {
        ChartPrimitivesManager chart = this.chart;
        if (chart != null)
            chart.loadPrimitives(settings);
    }
}
