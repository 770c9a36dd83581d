/*
 * A callback that receives a new rectangle as x, y, width and height.
 */
package CVS.chart;

public interface BoundsListener {
	public void onBoundsChanged(int x, int y, int w, int h);
}
