/*
 * Wraps an OrderInfoTooltip built for one order entry, with unrealized values hidden and details
 * enabled, as a PopupPositioner. Bounds, moving and painting are all delegated to the tooltip.
 */
package app.chart.pad;

import CVS.dom.connection.OrderEntry;
import CVS.order.tooltip.OrderInfoTooltip;
import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * <code>LabelElement</code> is popup widget for displaying order or position bubble label on the chart.
 *
 */
class LabelElement extends PopupPositioner
{
	private OrderInfoTooltip label;

	public LabelElement(OrderEntry item, OapSettings style)
	{
		label = new OrderInfoTooltip(style.getContext());
		label.hideUnrealized();
		label.enableDetails();
		// A one-element list is built only to hand the entry to buildPositions, and it is released
		// right after.
		ObjectList list = new ObjectList(1);
		list.add(item);
		label.buildPositions(list.getView());
		list.release();
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;
		label.release();
		super.release();
	}

	@Override
	public Rectangle getBounds()
	{
		return label.getBounds();
	}

	@Override
	public void moveTo(int x, int y)
	{
		// The tooltip is placed at the point but kept within the clip bounds.
		label.positionWithin(x, y, getClipBounds());
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		label.paintContents(g);
	}
}
