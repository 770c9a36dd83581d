/*
 * Callback raised after a chart data object repopulates its series.
 */
package CVS.chart2;

public interface ChartDataListener {
   public void onChartDataChanged(OptionsChartData data);
}
