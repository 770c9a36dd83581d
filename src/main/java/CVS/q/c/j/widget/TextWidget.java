/*
 * Tool button that shows a centred string and reports the string as its value. Painting switches
 * to the desktop rendering hints, the widget's font and its text colour, then restores the
 * previous hints, font and colour. The default size is the text's measured width plus 10 and its
 * line height plus 2.
 */
package CVS.q.c.j.widget;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.InteractionMode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

class TextWidget extends ToolButton {
	private String text;

	public TextWidget(String name) {
		// The name doubles as the displayed text.
		this(name, name);
	}
	
	public TextWidget(String name,String text) {
		super(name);
		setText(text);
	}
	
	public void setText(String text) {
		// A null text is ignored and keeps the earlier text. A widget built with null text
		// therefore paints no string.
		if (text == null) return;
		this.text = text;
	}
	
	@Override
	public Object getValue() {
		return this.text;
	}
	
	@Override
	public void paint(Graphics graphics,InteractionMode mode) {
		super.paint(graphics, mode);
		if (!isVisible()) return;
		Rectangle bounds = getBounds();
		if (bounds == null) return;
		Graphics2D g2 = (Graphics2D)graphics;
		
		if (text != null) {
			// draw with the desktop rendering hints, then restore the previous ones
			RenderingHintsCache cache = RenderingHintsCache.getInstance();
			Map curhints = cache.getHints(g2); 
			cache.setHints(g2, cache.getDesktopHints());
			Font prevfont = g2.getFont();
			Color prevcolor = g2.getColor();
			g2.setColor(getTextColor());
			g2.setFont(getFont());
		    
		    Dimension sz = RenderingHintsCache.getInstance().getStringSize(g2, this.getFont(), text);
		    
			// Bounds (0,0,60,20) and a 40x12 string give x = 10 and a baseline y = 16, centring
			// the text vertically.
			int midx = bounds.x + (bounds.width - sz.width) / 2;
			int midy = bounds.y + (bounds.height + sz.height) / 2;
			
			g2.drawString(text, midx, midy);
			
			g2.setFont(prevfont);
			g2.setColor(prevcolor);
			
			cache.setHints(g2, curhints);
		}
	}
	
	@Override
	public void setDefaultSize() {
		FontMetrics metrics = getFontMetrics();
		if (metrics == null) return;
		int width = 0;
		int height = 0;
		if (text != null) {
			width = metrics.stringWidth(text);
			height = metrics.getHeight();
		}
		// With no text, the default size is 10x2.
		width += 10;
		height += 2;
		setSize(width, height);
	}
}
