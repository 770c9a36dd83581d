/*
 * Called by ChartData after each load or reset, with the updated instance.
 */
package CVS.contractdetails;

public interface ChartListener {

	public void onChartUpdated(ChartData data);

}
