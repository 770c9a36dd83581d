/*
 * A callback told when a ChartOverlay is added or removed.
 */
package CVS.chart;

public interface SelectionListener {

	void onOverlayAdded(ChartOverlay e);

	void onOverlayRemoved(ChartOverlay e);

}
