/*
 * Lets slot items read and replace the host's chart, read its zoom, request repaints, report
 * changes and register tooltips.
 */
package CVS.chart;

public interface SlotHost {

    public SeriesDescriptor getChart();

    public void setChart(SeriesDescriptor chart);

    public float getZoom();

    public void invalidate();

    public void markChanged();
    
    public void addListener(ChartTooltip2 tooltip);
    
    public void removeListener(ChartTooltip2 tooltip);
}
