/*
 * Receives the side a registered entry should now use.
 */
package app.chart.side;

public interface SideCallback {
	void onSideChanged(Side side);
}
