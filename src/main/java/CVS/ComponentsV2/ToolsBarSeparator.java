/*
 * Panel that paints an etched line, one dark pixel row or column followed by one light one, each
 * shortened by the inset at both ends. Both colours come from the background and are recomputed
 * whenever setBackground is called.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Graphics;

public class ToolsBarSeparator extends ComponentPanel
{
	private Color lightColor;
	private Color darkColor;
	private Orientation orientation;
	private int inset;

	public ToolsBarSeparator()
	{
		this(Orientation.HORIZONTAL);
	}

	public ToolsBarSeparator(Orientation orientation)
	{
		this(orientation, 0);
	}

	public ToolsBarSeparator(Orientation orientation, int inset)
	{
		super();

		this.orientation = orientation;
		this.inset = inset;

		// The 2 set across the line's axis matches the two one-pixel lines painted.
		if (orientation == Orientation.VERTICAL)
			setWidth2(2);
		else
			setHeight2(2);

		Color bg = getBackground();

		this.lightColor = bg.brighter();
		this.darkColor = bg.darker();
	}

	@Override
	public void setBackground(Color color)
	{
		this.lightColor = color.brighter();
		this.darkColor = color.darker();

		super.setBackground(color);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		g.setColor(this.darkColor);

		if (this.orientation == Orientation.VERTICAL)
			g.drawLine(0, this.inset, 0, getHeight() - 1 - this.inset);
		else
			g.drawLine(this.inset, 0, getWidth() - 1 - this.inset, 0);

		g.setColor(this.lightColor);

		// Example for horizontal, inset 3, width 20: dark runs x 3..16 at y 0, light x 4..17 at y
		// 1.
		if (this.orientation == Orientation.VERTICAL)
			g.drawLine(1, this.inset + 1, 1, getHeight() - this.inset);
		else
			g.drawLine(this.inset + 1, 1, getWidth() - this.inset, 1);
	}
}
