/*
 * Paints a filled background with one centred "Loading..." line per active curve of the descriptor
 * list. setBounds and applyStyle only mark the layout dirty. The lines are rebuilt on the next
 * draw, after the font is set on the Graphics, so the measurements match the text that is drawn.
 */
package CVS.forwardcurve;

import java.awt.Color;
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
import CVS.collections.ObjectListView;

/**
 *  The string to print whilst the curves are loading.
 */

class LoadingLabel extends LifecycleObject {
	private Color background;
	private Color foreground;
	private Font font;
	private Rectangle bounds;

	private ForwardCurveDescriptorList source;
	private boolean dirty;
	/**
	 * Rebuilt from scratch on each layout pass.
	 */
	private ObjectList items; // LoadingLine

	//===========================================================================

	public LoadingLabel(ForwardCurveSettings settings, ForwardCurveDescriptorList source) {
		this.source = source;
		this.items = new ObjectList(1);
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.bounds = new Rectangle();

		applyStyle(settings);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		this.items.release();
		this.source = null;
		super.release();
	}

	//===========================================================================

	public void setBounds(int x, int y, int width, int height) {
		this.bounds.setBounds(x, y, width, height);
		this.dirty = true;
	}

	public void applyStyle(ForwardCurveSettings settings) {
		this.background = settings.getColor(ColorKey.BACKGROUND);
		this.foreground = settings.getColor(ColorKey.FOREGROUND);

		int fontSize = settings.getInt(IntKey.FONT_SIZE);
		// A new font is derived only when the configured size differs; otherwise the current font
		// object is kept.
		if (this.font.getSize() != fontSize) {
			this.font = FontFactory.deriveFontBySize(this.font, fontSize);
		}
		this.dirty = true;
	}

	//===========================================================================
	/**
	 * Builds one line per active curve and centres the block within the bounds.
	 */

	private void layoutItems(FontMetrics metrics) {
		// Cleared first so that each early return leaves no stale lines: with no source, no active
		// curves, or a zero width or height, only the background is drawn.
		this.items.clear();

		if (this.source == null)
			return;
		
		ObjectListView curves = this.source.getActiveCurves();
		if (curves.size() == 0)	return;

		if (this.bounds.width == 0 || this.bounds.height == 0)
			return;

		int maxWidth = 0;
		int totalHeight = 0;
		int height = metrics.getHeight();

		for (int i = 0; i < curves.size(); i++) {

			CurveDescriptor d = (CurveDescriptor) curves.get(i);
			LoadingLine item = new LoadingLine(this, "Loading..." + d.toString());
			// The first pass only measures: text width from the metrics and one font height per
			// line; positions are assigned in the second loop.
			item.setBounds(0, 0, metrics.stringWidth(item.getText()), height);

			this.items.add(item);

			maxWidth = Math.max(maxWidth, item.getWidth());
			totalHeight += item.getHeight();
		}

		int x = this.bounds.x + (this.bounds.width - maxWidth) / 2;
		int y = this.bounds.y + (this.bounds.height - totalHeight) / 2;

		for (int i = 0; i < this.items.size(); i++) {
			LoadingLine item = (LoadingLine)this.items.get(i);
			item.setBounds(x, y, item.getWidth(), item.getHeight());
			y += item.getHeight();
		}
	}

	//===========================================================================

	/**
		Draws this status display.
	*/
	public void draw(Graphics graphics) {
		// Draw background

		graphics.setColor(this.background);
		graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width,
			this.bounds.height);

		graphics.setFont(this.font);
		// Layout waits until here because it needs font metrics, which come from the Graphics.
		if (this.dirty) {
			this.dirty = false;
			layoutItems(graphics.getFontMetrics());
		}

		graphics.setColor(this.foreground);

		Graphics2D graphics2D = (Graphics2D)graphics;
		RenderingHintsCache cache = RenderingHintsCache.getInstance();
		// The current hints are saved, desktop hints are used for the text, and the saved hints
		// are restored after the loop.
		Map cachedHints = cache.getHints(graphics2D);
		cache.setHints(graphics2D, cache.getDesktopHints());

		LoadingLine item;
		for (int i = 0; i < this.items.size(); i++) {
			item = (LoadingLine)this.items.get(i);
			// drawString expects a baseline, so the ascent is added to the line's top y.
			graphics.drawString(item.getText(), item.getX(), item.getY() + graphics.getFontMetrics().getAscent());
		}

		cache.setHints(graphics2D, cachedHints);
	}
}
