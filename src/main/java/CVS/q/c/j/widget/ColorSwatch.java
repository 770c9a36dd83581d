/*
 * Tool button with an empty label that paints a black-outlined square of one colour inside its
 * border and reports that colour as its value. The overrides of setLocation and setSize keep the
 * swatch rectangle in step with the button, inset by 2 px on every side.
 */
package CVS.q.c.j.widget;

import CVS.chart.InteractionMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

class ColorSwatch extends ToolButton {
	private Rectangle swatchBounds;
	private Color color;

	public ColorSwatch(Color color) {
		super("");
		this.color = color;
		swatchBounds = new Rectangle();
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	@Override
	public void setDefaultSize() {
		// A 21x21 button gives a 17x17 swatch whose corner is 2 px right of and 2 px below the
		// button's corner.
		setSize(21, 21);
	}

	@Override
	public Object getValue() {
		return this.color;
	}
	
	@Override
	public void setLocation(int x,int y) {
		super.setLocation(x,y);
		// inset by the edge and border padding
		swatchBounds.setLocation(x + 1 + 1, y + 1 + 1);
	}
	
	@Override
	public void setSize(int width,int height) {
		super.setSize(width, height);
		// The swatch is 4 px narrower and shorter than the button. The swatch bounds are
		// updated even when the colour is null.
		swatchBounds.setSize(width - 2 - 2,
				height - 2 - 2);
	}
	
	@Override
	public void paint(Graphics graphics,InteractionMode mode) {
		// The button background is painted first so the outline and colour sit on top of it.
		super.paint(graphics, mode);
		if (!isVisible()) return;
		Graphics2D g2 = (Graphics2D)graphics;
		Color prevColor = g2.getColor();

		Stroke oldstroke = g2.getStroke();
		g2.setStroke(new BasicStroke(1));
		g2.setColor(Color.BLACK);
		g2.drawRect(swatchBounds.x, swatchBounds.y, swatchBounds.width, swatchBounds.height);
		g2.setStroke(oldstroke);			
		g2.setColor(color);
        // The fill starts 1 px inside the outline's top-left edge, so the top and left black lines
        // stay visible.
        g2.fillRect(swatchBounds.x + 1,swatchBounds.y + 1,swatchBounds.width  - 1, swatchBounds.height  - 1);
        
		g2.setColor(prevColor);
	}
}
