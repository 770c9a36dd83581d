/*
 * Sizes and paints a small rounded-rectangle button face with a centred text label. The
 * constructor measures the label in the bold default font and sets a padded size. setFont repeats
 * that measurement when the font's size or style changes, and setBackground replaces the fill used
 * by paintComponent. Each paint rebuilds one reused outline path, fills it, draws its border with
 * antialiasing, then draws the text with desktop text hints, and afterwards restores the hints it
 * read beforehand.
 */
package CVS.ComponentsV2.arrowbuttons;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.Map;

/**
 * Rounded-rectangle face of a small cell button, drawing a short text label centred on its fill color.
 */
public class RoundButtonFace
	extends TransparentPanel
{
	private GeneralPath outline;
	private Color fillColor;
	private Color borderColor;
	private Color textColor;
	private String text;
	private Dimension textSize;

	public RoundButtonFace(Color textColor, Color fillColor, String text)
	{
		this.text = text;
		this.textColor = textColor;
		this.fillColor = fillColor;
		// The border colour is derived only once, here, so later setBackground calls change the
		// fill but keep this border.
		this.borderColor = fillColor.darker();

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		
		setFont(font);
		
		textSize = measureText(font, text);
		
		setSize2(paddedSize(textSize));
		
		outline = new GeneralPath();
	}
	
	@Override
	public void setFont(Font font)
	{
		Font oldFont = getFont();
		super.setFont(font);

		try
		{
			// A change of family alone keeps the current size, and no remeasure happens when there
			// was no previous font.
			if (oldFont != null && (oldFont.getSize() != font.getSize() || oldFont.getStyle() != font.getStyle()))
			{
				textSize = measureText(font, text);
				setSize2(paddedSize(textSize));
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "QM - buy/sell buttons - update font");
		}
	}
	
	@Override
	public void setBackground(Color bg)
	{
		super.setBackground(bg);
		fillColor = bg;
	}

	private Dimension measureText(Font font, String text)
	{
		Dimension dimension = new Dimension(0, 0);
		
		try
		{
			// Any failure is reported and leaves the measured size at 0 by 0.
			Graphics g = getGraphics();
			Dimension size = RenderingHintsCache.getInstance().getStringSize((Graphics2D)g, font, text);
			
			dimension.setSize(size.width, size.height);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "QM - buy/sell buttons - determine text size");
		}
		
		return dimension;
	}

	private Dimension paddedSize(Dimension size)
	{
		Dimension dimension = new Dimension(0, 0);
	
		try
		{
			final int PADDING = 2;
		
			// Addition binds before the shift, so each side is (text + 2) * 2; for text 21 by 12
			// the diameter is max(46, 28) = 46.
			int diameter = Math.max(size.width+PADDING << 1, size.height+PADDING << 1);
			int width = diameter;
			int height = diameter;
			
			// keep the text centred on whole pixels
			if ((width-size.width)%2 == 1) width++;
			// Continuing the 21 by 12 case: 46 - 21 is odd, so the width becomes 47, while 46 - 12
			// is even, so the height stays 46.
			if ((height-size.height)%2 == 1) height++;
			
			dimension.setSize(width, height);	
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "QM - buy/sell buttons - determine preferred size");
		}
		
		return dimension;
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		int width = getWidth()-1;
		int height = getHeight()-1;
		
		outline.reset();
		
		final int GAP = 3;
		// Control-point offset for the corner curves, about 0.88 px for a 3 px corner.
		final double DELTA = GAP*(1.0d-1.0d/Math.sqrt(2.0d));
		
		outline.moveTo(0.0f, GAP);
		outline.curveTo(0.0d, GAP, DELTA, DELTA, GAP, 0.0d);
		outline.lineTo(width-GAP, 0.0f);
		outline.curveTo(width-GAP, 0.0d, width-DELTA, DELTA, width, GAP);
		outline.lineTo(width, height-GAP);
		outline.curveTo(width, height-GAP, width-DELTA, height-DELTA, width-GAP, height);
		outline.lineTo(GAP, height);
		outline.curveTo(GAP, height, DELTA, height-DELTA, 0.0d, height-GAP);
		outline.lineTo(0.0f, GAP);
		outline.closePath();
			
		Graphics2D g2 = (Graphics2D)g;
		g2.setPaint(fillColor);
		g2.fill(outline);
		g2.setPaint(borderColor);
		
		Object hint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.draw(outline);
		// Restores the caller's antialiasing setting, so the Graphics is handed back as it was
		// received.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

		RenderingHintsCache cache = RenderingHintsCache.getInstance();
		
		// The baseline sits at the midpoint of the height plus the text height; for a width of 43
		// and text 21 wide, x = (43 - 22) >> 1 = 10.
		int y = height+textSize.height+1 >> 1;
		int x = width-(textSize.width+1) >> 1;
		
		Map hints = cache.getHints(g2);
		
		cache.setHints(g2, cache.getDesktopHints());
		
		g2.setPaint(textColor);
		g2.drawString(text, x, y);
		
		cache.setHints(g2, hints);
	}
}
