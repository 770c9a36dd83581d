/*
 * A callback told when an AbstractChart is added or removed.
 */
package CVS.chart;

interface ItemListener2 {
	public void onChartAdded(AbstractChart chart);
	public void onChartRemoved(AbstractChart chart);
}
