/*
 * Computes where a bar sits horizontally in a chart area, for use through ItemComparator.
 */
package CVS.chart;

import CVS.LifecycleObject;

class BarPositionCalculator extends LifecycleObject implements ItemComparator {

    private ChartArea chartArea;

    public BarPositionCalculator(ChartArea chartArea) {
        this.chartArea = chartArea;
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        this.chartArea = null;
        super.release();
    }

    /**
     * The x position is the plot's left edge plus the left margin plus slots of bar width and
     * spacing. For example, with plot x 10, margin 5, index 7, range min 5, width 6 and spacing 2,
     * the result is 10 + 5 + 2 * 8 = 31. A bar outside the visible range, or any missing piece,
     * gives Integer.MAX_VALUE.
     */
    @Override
    public int leftOrder(PriceBar bar) {
        ChartArea area = this.chartArea;
        if (area == null) return Integer.MAX_VALUE;
        AbstractChart chart = area.getChart();
        if (chart == null) return Integer.MAX_VALUE;
        RangeSelector range = chart.getChartData();
        if (range == null) return Integer.MAX_VALUE;
        int index = chart.getBars().indexOf(bar);
        if (index >= range.getMin() && index <= range.getMax()) {
            LayoutRects layout = area.getLayoutRects();
            if (layout == null) return Integer.MAX_VALUE;
            return layout.getPlotBounds().x + area.getLeftMargin() + (index - range.getMin()) * (area.getBarWidth() + area.getSpacing());
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int rightOrder(PriceBar bar) {
        // Returns the bar width, or 0 after release.
        return (chartArea != null) ? chartArea.getBarWidth() : 0;
    }
}
