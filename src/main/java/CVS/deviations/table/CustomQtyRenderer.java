/*
 * Draws a quantity cell as right-aligned text, split at its last space into a prefix and a value.
 * The table calls prepare with the cell's value, colours, font and bounds, which caches the split
 * strings and their pixel widths in fields, then calls paint to draw with them. So prepare must
 * run before each paint, and both methods share this one set of per-cell fields. The width of the
 * four-character placeholder string is measured again only when a different Font object arrives.
 */
package CVS.deviations.table;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ErrorReporter;
import CVS.order.columns.OrderColumn;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Map;

class CustomQtyRenderer implements CellPainter
{
	@Override
	public void prepare(OrderColumn field, Object value, Color background,
		Color foreground, Font valueFont, FontMetrics metrics, Rectangle cellBounds,
		Insets indentation)
	{
		this.background = background;
		this.foreground = foreground;
		this.metrics = metrics;
		this.cellWidth = cellBounds.width;
		this.cellHeight = cellBounds.height;

		try
		{
			// Fonts are compared by identity, so the placeholder width is re-measured only for a
			// new Font object, not for an equal one.
			if (font != valueFont)
			{
				font = valueFont;
				placeholderWidth = metrics.stringWidth("xxxx");
			}

			prefixText = null;
			valueText = null;
	
			if (value != null)
			{
				String qtyText = value.toString().trim();
				// Only the last space splits, so "A B 5" gives prefix "A B" and value "5"; text
				// with no space is all value and no prefix.
				int pos = qtyText.lastIndexOf(' ');
				if (pos < 0)
				{
					prefixText = null;
					valueText = qtyText;
				}
				else
				{
					prefixText = qtyText.substring(0, pos).trim();
					valueText = qtyText.substring(pos+1);
				}
			}
	
			// Widths drop to zero when their text is absent, so paint's gap sum still works for a
			// null value.
			valueWidth = 0;
			if (valueText != null)
				valueWidth = metrics.stringWidth(valueText);
			prefixWidth = 0;
			if (prefixText != null)
				prefixWidth = metrics.stringWidth(prefixText);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - custom qty renderer - init");
		}
	}
	
	@Override
	public void paint(Graphics g)
	{
		try
		{
			g.setColor(background);
			g.fillRect(0, 0, cellWidth, cellHeight);
			g.setFont(font);
			g.setColor(foreground);
			RenderingHintsCache cache = RenderingHintsCache.getInstance();
			Graphics2D g2d = (Graphics2D) g;
			Map savedHints = cache.getHints(g2d);
			cache.setHints(g2d, cache.getDesktopHints());

			// Centres the line vertically: with cellHeight 20, font height 15 and descent 3,
			// (20-15+1)/2 = 3, and the baseline is 20-3-3 = 14.
			int baseLine = (cellHeight - metrics.getHeight() + 1) / 2;
			baseLine = cellHeight - baseLine - metrics.getDescent();

			if (valueText != null)
			{
				int x = cellWidth - valueWidth - 1;
				g.drawString(valueText, x, baseLine);
			}
			
			if (prefixText != null)
			{
				// Prefixes end at the same x across rows whenever values are narrower than the
				// placeholder. For example, with cellWidth 100, placeholder 28, value 14 and
				// prefix 30, the gap is 28+5 = 33 and x = 100-30-33-1 = 36.
				int gap = Math.max(valueWidth, placeholderWidth) + 5;
				int x = cellWidth - prefixWidth - gap - 1;
				g.drawString(prefixText, x, baseLine);
			}

			// Puts back the hints saved before drawing, so later painting on the same Graphics
			// keeps its own settings.
			cache.setHints(g2d, savedHints);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - custom qty renderer - paint");
		}
	}
	
	private Color background, foreground;
	private Font font;
	private FontMetrics metrics;
	private String prefixText;
	private String valueText;
	private int placeholderWidth;
	private int valueWidth;
	private int prefixWidth;
	private int cellWidth;
	private int cellHeight;
}
