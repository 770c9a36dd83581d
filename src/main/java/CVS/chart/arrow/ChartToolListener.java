package CVS.chart.arrow;

/**
 * Notifies about chart tool selection changes.
 */
public interface ChartToolListener
{
    /**
     * Called when selected chart tool changes.
     *
     * @param id tool id
     * @param selected true when the tool was selected
     */
    public void onChartToolSelected(String id, boolean selected);
}
