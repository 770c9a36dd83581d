package CVS.chart;

import app.chart.side.Side;

import java.awt.Rectangle;

/**
 * Layout rectangles of a chart by role or by column, plus its margins and side.
 */
public interface LayoutRects {
	public Rectangle getBounds ();
	public Rectangle getValueBounds ();
	public Rectangle getClipBounds ();
	public Rectangle getPlotBounds ();
	public Rectangle getLegendBounds ();
	public int getRightMargin ();
	public int getLeftMargin ();
	public Rectangle getColumnBounds (int index);
	public Side getMode();
	/** Width of the price axis, the value bounds; 0 before the first layout. */
	default int getAxisWidth() {
		Rectangle r = getValueBounds();
		return r == null ? 0 : r.width;
	}
}
