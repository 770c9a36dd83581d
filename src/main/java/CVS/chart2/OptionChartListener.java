package CVS.chart2;

/**
 * What it does:
 * A class can implement this interface if it has to be notified
 * that the list of points has changed in an OptionChartView.
 */
public interface OptionChartListener {
    /**
     * Called after the points, the bar geometry and min and max have all been recomputed.
     */
    public void chartViewChanged(OptionChartView source);
}
