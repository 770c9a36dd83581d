/*
 * Draws, for each enabled alarm in its own copy of the entries, a vertical line at the horizontal
 * centre of the bar that matches each trigger time. Each line runs from the top of the plot area
 * to the top of the legend area. setEntries replaces the whole list under a lock on it, and
 * setSettings decides whether markers are drawn at all. Painting needs a chart from setChart, plus
 * a viewport and bar metrics from the LayoutSource. Alarms other than the source's selected one
 * are drawn through a composite with 0.3 alpha.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;

import CVS.chart.alarm.AlarmTrigger;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * SelectionMarkerLayer draws a vertical marker line at the bar of each trigger of the alarms
 * grouped in {@link Entitlements}. <br>
 * In selection mode the markers are painted in the foreground color, otherwise they are red. <br>
 * The alarm that belongs to {@link LayoutSource#getSelectedAlarm()} is painted opaque, all other
 * alarms are painted translucent. <br>
 * The entries are copied under synchronization when they are set.
 */
class SelectionMarkerLayer extends BaseChartBox {

    private LayoutSource source;
    /**
     * Own list filled by setEntries, so later changes to the caller's list do not reach paint.
     */
    private ObjectList entries;
    private AbstractChart view;
    /**
     * Alpha 0.3, used for every alarm except the selected one.
     */
    private AlphaComposite markerComposite;
    private boolean visible;

    public SelectionMarkerLayer(ChartSettings2 chartSettings, LayoutSource source) {
        super(chartSettings);
        this.source = source;
        // Markers show until setSettings turns off display markings.
        this.visible = true;
        entries = new ObjectList(1);
        markerComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        entries.release();
        view = null;
        source = null;
        super.release();
    }

    public void setSettings(AlarmSettings settings) {
        visible = settings.isDisplayMarkings();
    }

    public void setEntries(ObjectListView entries) {
        // Clear and refill happen under one lock on the list, so two calls cannot interleave their
        // contents.
        synchronized (this.entries) {
            this.entries.clear();
            this.entries.addAll(entries);
        }
    }

    public void reset() {
    }

    @Override
    public void setChart(AbstractChart view) {
        this.view = view;
    }

    @Override
    public void paint(Graphics graphics, InteractionMode mode) {
        // Draws only while isReleased() is true, markers are on, a chart is set and there are
        // entries.
        if (!isReleased() || !visible || view == null || entries.size() == 0)
            return;
        LayoutRects viewport = source.getViewport();
        if (viewport == null)
            return;
        Rectangle b1 = viewport.getPlotBounds();
        Rectangle b2 = viewport.getLegendBounds();
        int viewTop = b1.y;
        // Lines run from the top of the plot bounds down to the top of the legend bounds.
        int viewBottom = b2.y;
        RangeSelector selection = view.getChartData();
        int barCount = view.getBars().size();
        // The selection range is capped at the bar count, so the index search stays within
        // existing bars.
        int mn = Math.min(selection.getMin(), barCount);
        int mx = Math.min(selection.getMax(), barCount);
        int x;
        Graphics2D g2 = (Graphics2D) graphics;
        Composite composite;
        int ix;
        ItemComparator m;
        for (int i = 0; i < entries.size(); i++) {
            ChartAlarm alarm = (ChartAlarm) entries.get(i);
            if (!alarm.isEnabled())
                continue;
            ObjectListView triggers = alarm.getQueue();
            if (triggers == null || triggers.size() == 0)
                continue;
            composite = null;
            // the selected Entitlements is the strongest
            if (alarm != source.getSelectedAlarm()) {
                composite = g2.getComposite();
                g2.setComposite(markerComposite);
            }
            for (int j = 0; j < triggers.size(); j++) {
                AlarmTrigger trigger = (AlarmTrigger) triggers.get(j);
                // A timestamp of 0 is skipped and gets no line.
                if (trigger.getTimestamp() == 0)
                    continue;
                long time = view.toChartTime(trigger.getTimestamp());
                ix = view.getChartDrawer().indexOf(time, mn, mx);
                // A negative index means the trigger time lies outside bars mn to mx, so no line
                // is drawn.
                if (ix < 0) {
                    // not contained in displayed bars
                    view.getChartDrawer().indexOf(time, mn, mx);
                    continue;
                }
                PriceBar bar = (PriceBar) view.getStartTime().itemAt(ix);
                if (bar == null)
                    continue;
                m = source.getMetrics();
                if (m == null)
                    continue;
                x = m.leftOrder(bar);
                // A left position of Integer.MAX_VALUE or a width of 0 means the bar has no usable
                // place on screen.
                if (x == Integer.MAX_VALUE)
                    continue;
                int width = m.rightOrder(bar);
                if (width == 0)
                    continue;
                // Centres the line in the bar. Example: left 100, width 9 gives 100 + 4 = 104.
                x += width >> 1;
                if (mode == InteractionMode.SELECTION)
                    graphics.setColor(ChartColors.FOREGROUND);
                else
                    graphics.setColor(Color.RED);
                graphics.drawLine(x, viewTop, x, viewBottom);
            }
            // Restores the composite saved for a translucent alarm before the next alarm.
            if (composite != null)
                g2.setComposite(composite);
        }
    }

}
