package CVS.chart;

import CVS.order.Side;

import java.awt.Rectangle;

/**
 * Layout rectangles by role or by id, plus padding, spacing and side.
 */
public interface LayoutRects {
	public Rectangle getTitleRect ();
	public Rectangle getContentRect ();
	public Rectangle getFooterRect ();
	public Rectangle getHeaderRect ();
	public Rectangle getPlotRect ();
	public int getPadding ();
	public int getSpacing ();
	public Rectangle getRect (int rectID);
	public Side getSide();
}
