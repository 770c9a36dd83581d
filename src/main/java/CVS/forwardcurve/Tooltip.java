/*
 * Draws a box with one or more text lines in a bold font of the configured size. The fill may be
 * partly transparent, and a frame goes around it. The size is computed lazily by measure from the
 * font metrics of the Graphics passed in. Callers set the top-left position and can read the width
 * and height after measure to keep the box in view.
 */
package CVS.forwardcurve;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;

class Tooltip extends LifecycleObject {
	private Color background;
	private Color foreground;
	private Font font;
	private Rectangle bounds;

	private ObjectList lines;

	private boolean dirty;
	/**
	 * Stays null when the transparency setting is 0 or less, and the fill is then opaque.
	 */
	private AlphaComposite composite;

	//===========================================================================

	public Tooltip(ForwardCurveSettings settings, String text) {
		this(settings, new String[] {text});
	}

	public Tooltip(ForwardCurveSettings settings, String[] texts) {
		this.background = settings.getColor(ColorKey.TOOLTIP_BACKGROUND);
		this.foreground = settings.getColor(ColorKey.TOOLTIP_FOREGROUND);

		int fontSize = settings.getInt(IntKey.FONT_SIZE);
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD).deriveFont((float)fontSize);

		this.bounds = new Rectangle();

		int transparency = settings.getInt(IntKey.TRANSPARENCY);
		if (transparency > 0) {
			// Transparency is a percentage, so 30 gives an alpha of 0.7 blended over what lies
			// beneath.
			this.composite
				= AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(100.0f - transparency) / 100.0f);
		}

		this.lines = new ObjectList(texts.length);
		// The lines are fixed at construction; dirty starts true so that the first measure
		// computes the size.
		this.lines.addAll(texts);
		this.dirty = true;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		this.lines.release();
		super.release();
	}

	public void setPosition(int x, int y) {
		this.bounds.setLocation(x, y);
	}

	public int getX() {
		return this.bounds.x;
	}

	public int getY() {
		return this.bounds.y;
	}

	public void measure(Graphics graphics) {
		// Measuring happens only once, since the lines and font never change after construction.
		if ( ! this.dirty)
			return;
		this.dirty = false;

		FontMetrics metrics = graphics.getFontMetrics(this.font);
		int gap = 5;
		int lineHeight = metrics.getHeight();
		int padding = 2 * gap;
		// Example: three lines of 15 px height with the widest at 80 px give a 90x50 box (10 + 80
		// wide, 5 + 45 tall).
		int height = gap + lineHeight * this.lines.size();

		int width = 0;
		int lineWidth;
		for (int i = 0; i < this.lines.size(); i++) {
			 lineWidth = metrics.stringWidth((String)this.lines.get(i));
			 width = Math.max(width, lineWidth);
		}

		this.bounds.setSize(padding + width, height);
	}

	public int getWidth() {
		return this.bounds.width;
	}

	public int getHeight() {
		return this.bounds.height;
	}

	public void draw(Graphics graphics) {
		if (this.dirty)
			measure(graphics);

		Composite composite0 = null;

		if (this.composite != null) {
			Graphics2D graphics2D = (Graphics2D)graphics;
			composite0 = graphics2D.getComposite();
			graphics2D.setComposite(this.composite);
		}

		// Fill
		graphics.setColor(this.background);
		graphics.fillRect(getX(), getY(), getWidth(), getHeight());

		// Only the fill uses the composite; restoring it before the frame and text keeps those
		// opaque.
		if (this.composite != null)
			((Graphics2D)graphics).setComposite(composite0);

		// Frame
		graphics.setColor(this.foreground);
		// drawRect covers width+1 by height+1 pixels, so the frame reaches one pixel right of and
		// below the fill.
		graphics.drawRect(getX(), getY(), getWidth(), getHeight());

		graphics.setFont(this.font);
		int gap = 5;
		int lineHeight = graphics.getFontMetrics().getHeight();
		int x = getX() + gap;
		// The first baseline sits one line height below the box top, and each later line steps
		// down by the same height.
		int y = getY() + lineHeight;

		Graphics2D graphics2D = (Graphics2D)graphics;
		RenderingHintsCache cache = RenderingHintsCache.getInstance();
		Map cachedHints = cache.getHints(graphics2D);
		cache.setHints(graphics2D, cache.getDesktopHints());

		for (int i = 0; i < this.lines.size(); i++) {
			graphics.drawString((String)this.lines.get(i), x, y);
			y += lineHeight;
		}

		cache.setHints(graphics2D, cachedHints);
	}

}
