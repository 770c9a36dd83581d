/*
 * Paints a small arrow for an order, pointing up for buy orders and down for sell orders, inside a
 * rectangle that defaults to 12 by 12. Moving or resizing only marks the shapes dirty. paintMode
 * rebuilds the fill, edge and highlight paths from the current bounds before drawing. Colours
 * start from blue until updateColors takes a darkened buy or sell colour from the style, plus
 * lighter and darker variants of it. Selection mode paints everything in the chart foreground
 * colour instead.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * <code>OrderArrowShape</code> implements arrow icon for displaying buy and sell orders on the chart.
 *
 */
class OrderArrowShape extends LifecycleObject
{
	private OrderEntry order;
	private Rectangle bounds;
	private GeneralPath shapeFill;
	private GeneralPath highlightPath;
	private GeneralPath edgePath;
	/**
	 * Every geometry change sets this flag and paintMode clears it after rebuilding, so the paths
	 * match the bounds at paint time.
	 */
	private boolean needsRebuild;
	private Color baseColor;
	private Color lightColor;
	private Color darkColor;

	public OrderArrowShape(OrderEntry order)
	{
		this.order = order;
		// Starts at the origin with the default size until the layout moves it.
		bounds = new Rectangle(getDefaultWidth(), getDefaultHeight());
		shapeFill = new GeneralPath();
		highlightPath = new GeneralPath();
		edgePath = new GeneralPath();
		needsRebuild = true;
		baseColor = Color.BLUE;
		lightColor = ColorUtil.lighter(baseColor);
		darkColor = ColorUtil.darker(baseColor);
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;
		highlightPath.reset();
		edgePath.reset();
		shapeFill.reset();
		order = null;
		super.release();
	}

	public OrderEntry getOrder()
	{
		return order;
	}

	public int getX()
	{
		return bounds.x;
	}

	public int getWidth()
	{
		return bounds.width;
	}

	public int getHeight()
	{
		return bounds.height;
	}

	public int getDefaultWidth()
	{
		return 12;
	}

	public int getDefaultHeight()
	{
		return 12;
	}

	public void setLocation(int x, int y)
	{
		bounds.setLocation(x, y);
		needsRebuild = true;
	}

	public void setSize(int w, int h)
	{
		bounds.setSize(w, h);
		needsRebuild = true;
	}

	public void translate(int dx, int dy)
	{
		bounds.translate(dx, dy);
		needsRebuild = true;
	}

	/**
	 * The shapeFill parameter shadows the field of the same name. paintMode passes that field,
	 * while highlightPath and edgePath are always the fields.
	 */
	private void buildArrowPath(GeneralPath shapeFill, int x, int y, int w, int h)
	{
		// Halves are computed by shifting. For 12x12 both are 6, so the tip is at x+6, the wings
		// are at y+6 and the 4px stem spans x+4 to x+8.
		int hw = w >> 1;
		int hh = h >> 1;
		shapeFill.reset();
		highlightPath.reset();
		edgePath.reset();
		// The buy arrow has its tip at the top and its stem reaching the bottom edge. The edge
		// path traces the right and bottom outline for the dark shadow, and the highlight path
		// traces the left outline for the light relief.
		if (order.getSide() == Side.BUY)
		{
			shapeFill.moveTo(x + hw, y);

			shapeFill.lineTo(x + w, y + hh);
			shapeFill.lineTo(x + hw + 2, y + hh);
			shapeFill.lineTo(x + hw + 2, y + h);
			shapeFill.lineTo(x + hw - 2, y + h);
			shapeFill.lineTo(x + hw - 2, y + hh);
			shapeFill.lineTo(x, y + hh);
			shapeFill.lineTo(x + hw, y);

			highlightPath.moveTo(x + hw - 2, y + h);
			highlightPath.lineTo(x + hw - 2, y + hh);
			highlightPath.moveTo(x, y + hh);
			highlightPath.lineTo(x + hw, y);

			edgePath.moveTo(x + hw, y);
			edgePath.lineTo(x + w, y + hh);
			edgePath.lineTo(x + hw + 2, y + hh);
			edgePath.lineTo(x + hw + 2, y + h);
			edgePath.lineTo(x + hw - 2, y + h);
			edgePath.moveTo(x + hw - 2, y + hh);
			edgePath.lineTo(x, y + hh);
		}
		else
		{
			// The sell arrow is mirrored vertically, with its tip at the bottom. Its highlight
			// covers the top and left of the stem, and its edge covers the lower sides of the
			// head.
			shapeFill.moveTo(x + hw, y + h);

			shapeFill.lineTo(x + w, y + hh);
			shapeFill.lineTo(x + hw + 2, y + hh);
			shapeFill.lineTo(x + hw + 2, y);
			shapeFill.lineTo(x + hw - 2, y);
			shapeFill.lineTo(x + hw - 2, y + hh);
			shapeFill.lineTo(x, y + hh);
			shapeFill.lineTo(x + hw, y + h);

			highlightPath.moveTo(x + hw + 2, y);
			highlightPath.lineTo(x + hw - 2, y);
			highlightPath.lineTo(x + hw - 2, y + hh);
			highlightPath.lineTo(x, y + hh);
			highlightPath.moveTo(x + w, y + hh);
			highlightPath.lineTo(x + hw + 3, y + hh);

			edgePath.moveTo(x, y + hh);
			edgePath.lineTo(x + hw, y + h);
			edgePath.lineTo(x + w, y + hh);
			edgePath.moveTo(x + hw + 2, y + hh);
			edgePath.lineTo(x + hw + 2, y);
		}
		shapeFill.closePath();
	}

	public void paintMode(Graphics g, InteractionMode paintMode)
	{
		if (needsRebuild)
		{
			buildArrowPath(shapeFill, bounds.x, bounds.y, bounds.width, bounds.height);
			needsRebuild = false;
		}
		Graphics2D g2 = (Graphics2D)g;
		// Selection mode uses one colour for the fill and for both outlines.
		if (paintMode == InteractionMode.SELECTION)
		{
			g2.setPaint(ChartColors.FOREGROUND);
			g2.fill(shapeFill);
			g2.draw(edgePath);
			g2.draw(highlightPath);
		}
		else
		{
			// model
			g2.setPaint(baseColor);
			g2.fill(shapeFill);

			// shadow
			g2.setPaint(darkColor);
			g2.draw(edgePath);

			// relief
			g2.setPaint(lightColor);
			g2.draw(highlightPath);
		}
	}

	public void updateColors(OapSettings style)
	{
		// The base is one step darker than the style's side colour. The variants come from lighten
		// and darken here, not from ColorUtil as in the constructor.
		baseColor = ColorUtil.darker(order.getSide() == Side.BUY ? style.getBuyColor() : style.getSellColor());
		lightColor = lighten(baseColor);
		darkColor = darken(baseColor);
	}

	private Color lighten(Color color)
	{
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		// A near-white colour (brightness above 0.9) loses 0.4 saturation instead of gaining
		// brightness. Any other colour gains 0.1 brightness, so 0.5 becomes 0.6.
		if (hsb[2] > 0.9f) hsb[1] -= 0.4f;
		else hsb[2] += 0.1f;
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}

	private Color darken(Color color)
	{
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		// This mirrors lighten: a very dark colour (brightness under 0.1) gains 0.4 saturation,
		// and any other colour loses 0.1 brightness, so 0.5 becomes 0.4.
		if (hsb[2] < 0.1f) hsb[1] += 0.4f;
		else hsb[2] -= 0.1f;
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}
}
