/*
 * Callbacks chart views implement to refresh, show a slice, or show a message.
 */
package CVS.ComponentsV2.chart;

public interface ChartDataListener {

	public void refresh();

	public void showSlice(ColorRule slice);

	public void showMessage(String message);

}
