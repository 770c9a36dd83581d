/*
 * Two-pixel strip between fill dialog blocks that paints an etched line: a darker top line and,
 * one pixel lower and right, a brighter one.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

/**
 * Draws a hairline to separate the account rows.
 */

class SeparatorPanel extends ComponentPanel
{

	final FillDialog dialog;

	private Color lightColor;
	private Color shadowColor;

	public SeparatorPanel (FillDialog k)
	{
		super ();
		
		this.dialog = Objects.requireNonNull(k);

		setHeight2 (2);
		// Colors are taken from the background only at construction.
		Color bg = getBackground();
		lightColor = bg.brighter();
		shadowColor = bg.darker();
	}

	@Override
	public void paintComponent (Graphics gr)
	{
		// horizontal
		gr.setColor (shadowColor);
		gr.drawLine (0, 0, getWidth () - 1, 0);
		gr.setColor (lightColor);
		gr.drawLine (1, 1, getWidth (), 1);
	}
}
