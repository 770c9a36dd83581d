/*
 * Gives a label, which FrontChartHelper puts into its log lines and error reports.
 */
package CVS.chart;

public interface ChartOwner {
	String getLabel();
}
