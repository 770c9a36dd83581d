/*
 * Contract for elements that linked overlays attach to: point, painting, serials, side and active
 * state.
 */
package CVS.chart.overlay;

import CVS.chart.ui.IntPair;
import CVS.order.Side;

import java.awt.Graphics2D;

public interface Overlay 
{
	public IntPair getPoint();
	public void paint2(Graphics2D drawable);
	public int getSerial();
	public Side getTimestamp();
	public int getSourceSerial();
	public boolean isActive();
}
