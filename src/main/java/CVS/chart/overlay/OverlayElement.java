/*
 * Contract for chart elements that can be moved, hit-tested, dragged, painted and described; the
 * hitTest implementations shown return null when nothing is hit.
 */
package CVS.chart.overlay;

import CVS.chart.ui.IntPair;

import java.awt.Graphics2D;

public interface OverlayElement
{
	public void moveBy(int step, int delta);	
	public int getHeight2();
	public boolean contains(int x, int y);
	public OverlayElement hitTest(int x, int y);
	public IntPair getPoint();
	public boolean isEnabled();
	public void paint2(Graphics2D g);
	public void drag(OverlayElement child, int gridStep, int gridDelta);
	public String describe();
	public int getSerial();
}
