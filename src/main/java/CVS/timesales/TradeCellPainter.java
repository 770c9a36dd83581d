package CVS.timesales;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.DateTime;

/**
 * Paints one trade cell: background, grid border, optional red flag border, the trade time on the
 * left and the value right-justified, with the size optionally just left of the value. Holds a
 * single Trade and a reused bounds rectangle, so each painter serves one cell at a time.
 */
class TradeCellPainter {
	public static final HighlightStyle defaultStyle = HighlightStyle.Default;
	public static final HighlightStyle highlightedStyle = HighlightStyle.Highlighted;
	public static final HighlightStyle maximumStyle = HighlightStyle.Maximum;
	public static final HighlightStyle minimumStyle = HighlightStyle.Minimum;
	public static final HighlightStyle firstTradeStyle = HighlightStyle.FirstTrade;

	private HighlightStyle style;

	private boolean flagged;
	private AlarmLevel level;
	private boolean selected;

	private Trade cell = new Trade();

	private Rectangle bounds;

	public TradeCellPainter() {
		style = defaultStyle;
		flagged = false;
		level = AlarmLevel.NoLevel;
		// Re-use this rectangle when painting the cell - avoids an object creation per paint
		bounds = new Rectangle();
	}

	/**
	 * Set the text of the cell
	 */
	public void setText(String text) {
		cell.setLabel(text);
	}

	/**
	 * Get the cell's current value
	 */
	public double getValue() {
		return cell.getPrice();
	}

	/**
	 * Set the cell's value
	 */
	public void setValue(double n) {
		cell.setPrice(n);
	}

	public void setSuffix(char suffix) {
		cell.setCondition(suffix);
	}

	public void setVolume(long volume) {
		cell.setSize(volume);
	}

	public DateTime getSource() {
		return cell.getTime();
	}

	public Trade getCell() {
		return cell;
	}

	/**
	 * Set the cell highlight style
	 */
	public void setStyle(HighlightStyle x) {
		style = x;
	}

	public HighlightStyle getStyle() {
		return style;
	}

	/**
	 * True if the cell is selected
	 */
	public void setSelected(boolean x) {
		selected = x;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set the cell's level of alarm
	 */
	public void setLevel(AlarmLevel x) {
		level = x;
	}

	public AlarmLevel getLevel() {
		return level;
	}

	/**
	 * Paint the cell based on it's internal values
	 *
	 * @param g - the graphics context to use
	 * @param bkgrd - background color
	 * @param fgrd - foreground color
	 * @param gridColor grid color
	 * @param loc border position
	 * @param size border width, height
	 * @param displaySize draw the trade size next to the value
	 * @param horizontal draw only the side borders of the cell
	 * @param offset vertical offset of the text
	 */
	public void paint(Graphics2D g, Color bkgrd, Color fgrd, Color gridColor, Point loc, Rectangle size, boolean displaySize, boolean horizontal, int offset) {
		// Get the time as a string and display it
		String time = cell.getTimeText();
		// Fill, then draw a line around the cell
		if (horizontal) {
			g.setColor(bkgrd);
			// Starts one pixel down and is one pixel shorter, so the top pixel row of the cell is
			// not painted over.
			g.fillRect(loc.x, loc.y + 1, size.width, size.height - 1);
			g.setColor(gridColor);
			// Only the left and right edges are drawn in this mode; the top and bottom rows get no
			// grid line.
			g.drawLine(loc.x, loc.y + 1, loc.x, loc.y + size.height - 1);
			g.drawLine(loc.x + size.width, loc.y + 1, loc.x + size.width, loc.y + size.height - 1);
		} else {
			g.setColor(bkgrd);
			g.fillRect(loc.x, loc.y, size.width, size.height);
			g.setColor(gridColor);
			// drawRect covers width+1 by height+1 pixels, so the right and bottom lines land on
			// loc.x+size.width and loc.y+size.height.
			g.drawRect(loc.x, loc.y, size.width, size.height);
		}

		// Is this cell flagged?
		if (flagged) {
			g.setColor(Color.RED);

			// Double red border inside the cell
			g.drawRect(loc.x + 1, loc.y + 1, size.width - 2, size.height - 2);
			g.drawRect(loc.x + 2, loc.y + 2, size.width - 4, size.height - 4);
		}

		g.setColor(fgrd);

		// Display cell's date/time
		int inset = size.width / 16;
		// Baseline is 4 px above the bottom, raised by half the offset. For example, height 20 and
		// offset 6 put it at loc.y+13.
		g.drawString(time, loc.x + inset, loc.y + size.height - 4 - offset / 2);

		TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);
		// Measure the value - so that we know how much space
		// it takes to right justify it
		int sw = renderer.measureWidth(cell.getLabel(), g.getFont(), true, cell.getCondition());
		int space = 0;
		// Display the cell's volume if available, left of the value
		if (displaySize && cell.getSize() != 0) {
			String vw = cell.formatSize() + " ";
			int vww = (int) Math.round(g.getFontMetrics(g.getFont()).getStringBounds(vw, g).getWidth());
			// The size string, with its trailing space, ends exactly where the value begins: right
			// edge minus inset minus value width.
			g.drawString(vw, loc.x + size.width - sw - inset - vww, loc.y + size.height - 4 - offset / 2);
		}
		// set bounds
		bounds.x = loc.x + size.width - sw - inset;
		bounds.y = loc.y;
		bounds.width = size.width - inset;
		bounds.height = size.height;

		// Right justify the cell's value in the cell's foreground color
		renderer.drawText(g, bounds, 2, 0, fgrd, cell.getCondition(), cell.getLabel());

	}

	public void setFlagged(boolean x) {
		flagged = x;
	}

	public boolean isFlagged() {
		return flagged;
	}

}
