/*
 * A hand-painted rounded rectangle with white centred text. It is filled with the normal colour,
 * the active colour when pressed, or dark grey when disabled. setFont must run before paint: it
 * measures the text with the component's font metrics and sets both the button size and the text
 * size, which stay zero until then. paint centres the bounds in the cell, builds the path, places
 * the text, swaps rendering hints for the text, and then restores the colour, font and hints.
 * setText does not remeasure, so the size keeps the old text's dimensions until the next setFont.
 */
package CVS.ui.table.renderer.button;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.shapes.RoundedRectangleShape;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Map;

public class TextButton extends BaseButton {

	protected final RoundedRectangleShape roundRect;
	protected final ColorScheme colors;
	private int textWidth;
	private int textHeight;
	private String text;

	TextButton(String text, ColorScheme colors) {
		this.text = text;
		this.colors = colors;
		// The corners use a radius of 4 on both axes.
		roundRect = new RoundedRectangleShape(4.0, 4.0);
	}

	
	@Override
	public void paint(Graphics g, Rectangle boundingRect) {
		Graphics2D g2 = (Graphics2D) g;
		// For example, a cell 100 wide with an 82-wide button gives x = 9.
		bounds.x = (boundingRect.width - bounds.width) / 2;
		bounds.y = (boundingRect.height - bounds.height) / 2;
		roundRect.buildPath(bounds.x, bounds.y, bounds.width, bounds.height);
		
		int textX = bounds.x + (bounds.width - textWidth) / 2;
		// The baseline is the top of the centred text box plus the font's ascent.
		int textY = bounds.y + (bounds.height - textHeight) / 2 + g.getFontMetrics(this.font).getAscent();
	
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color oldColor = g2.getColor();
		Font oldFont = g2.getFont();

		Color paintColor = Color.DARK_GRAY;
		if (isEnabled()) {
			paintColor = isPressed() ? colors.getActiveColor() : colors.getNormalColor();
		} 
		
		g2.setColor(paintColor);
		g2.fill(roundRect.getPath());
		
		g2.setFont(this.font);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
		Graphics2D g2d = (Graphics2D) g;
		// The current hints are saved, desktop hints are used only for drawString, and the saved
		// hints are put back.
		Map hints = hintsCache.getHints(g2d);
		hintsCache.setHints(g2d, hintsCache.getDesktopHints());
		g2d.setColor(Color.WHITE);
		g2d.drawString(text, textX, textY);
		hintsCache.setHints(g2d, hints);
	
		g2.setColor(oldColor);
		g2.setFont(oldFont);
		
	}

	public void setTextSize(int textWidth, int textHeight) {
		this.textWidth = textWidth;
		this.textHeight = textHeight;
	}

	@Override
	public void setFont(Font font, Component component) {
		super.setFont(font, component);
		FontMetrics metrics = component.getFontMetrics(font);
		int newWidth = metrics.stringWidth(text);
		// Padding is 16 on each side and 3 above and below. For example, text 50 wide with a
		// metrics height of 15 gives an 82 × 21 button and a text height of 15.
		int dWidth = 16;
		int dHeight = 3;
		int w = newWidth + dWidth * 2;
		int h = metrics.getHeight() + dHeight * 2;
		setSize(w, h);
		setTextSize(newWidth, h - dHeight * 2);
	}

	public void setText(String text) {
		this.text = text;
	}
	

}
