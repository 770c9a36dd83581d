/*
 * Paints a table cell as a horizontal bar whose length is the cell's volume relative to a maximum
 * that the subclass supplies, optionally drawing the number on top. getTableCellRendererComponent
 * must run before each paint: it stores the font, colours, volume and maximum in fields that
 * paintComponent and volumeToWidth then read, so one instance serves every cell in turn.
 * Subclasses supply the colours, font, maximum, bar colour and text flag.
 */
package CVS.ladder.view;

import CVS.util.ColorUtil;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class VolumeCellRenderer extends DefaultTableCellRenderer {

	private boolean	disposed	= false;
	/**
	 * Both fields are reset for each cell by getTableCellRendererComponent and read during the
	 * paint that follows.
	 */
	private long	volume		= 0;
	private long	maxVolume	= 0;
	private Color	fillColor	= Color.WHITE;
	private Color	textColor	= Color.BLACK;

	// ============================================================
	// Constructor methods
	// ============================================================
	protected VolumeCellRenderer() {}

	// ============================================================
	// Dispose methods
	// ============================================================

	public boolean isDisposed() {
		return (disposed);
	}

	/**
	 * Idempotent.
	 */
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		disposed = true;
	}

	// ============================================================
	// Client methods
	// ============================================================

	protected abstract long getMaxVolume();

	protected abstract Color getBarColor();

	protected abstract boolean isShowText();

	protected abstract Font getCellFont(JTable table, int r, int c);

	protected abstract Color getBackgroundColor(int r);

	protected abstract Color getForegroundColor(int r);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean sel, boolean focus, int r, int c) {
		setFont(getCellFont(table, r, c));

		fillColor = getBackgroundColor(r);
		setBackground(fillColor);

		textColor = getForegroundColor(r);

		if (value == null) {
			volume = 0;
		} else {
			// Any value that is not null must be a Long; another type throws a ClassCastException
			// out of the renderer.
			volume = ((Long) value).longValue();
		}

		maxVolume = getMaxVolume();

		return (this);
	}

	@Override
	public void paintComponent(Graphics gr) {
		super.paintComponent(gr);

		// With zero or negative volume only the default label painting is done, with no fill and
		// no bar.
		if (volume <= 0) {
			return;
		}

		try {
			RenderingHintsCache hintHandler = RenderingHintsCache.getInstance();
			Graphics2D g2d = (Graphics2D) gr;
			// The current hints are saved so they can be restored after drawing; the restore sits
			// outside the inner try, so it still runs when drawing fails.
			Map<?, ?> hints = hintHandler.getHints(g2d);

			hintHandler.setHints(g2d, hintHandler.getDesktopHints());
			try {
				int x = 0;
				int y = 0;
				// The minus one keeps the fill inside the cell's last column and row.
				int width = getWidth() - 1;
				int height = getHeight() - 1;

				Color oldColor = gr.getColor();

				gr.setColor(fillColor);
				gr.fillRect(x, y, width, height);

				int volumeWidth = volumeToWidth(volume);
				Color barColor = getBarColor();
				gr.setColor(ColorUtil.blend(barColor, fillColor));
				// The bar starts one pixel in from the left and top, and its colour is the bar
				// colour blended with the cell's fill.
				gr.fillRect(x + 1, y + 1, volumeWidth, height - 1);

				if (isShowText()) {
					gr.setColor(getTextColor());
					// The text is drawn 3 pixels from the left with its baseline 3 pixels above
					// the cell's bottom edge.
					gr.drawString(String.valueOf(volume), 3, height - 1 - 2);
				}

				gr.setColor(oldColor);
			} catch (Throwable tr) {
				ErrorReporter.report(tr, getClass(), "PL - paint the volume and trades cells");
			}

			hintHandler.setHints(g2d, hints); // revert to older hints
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "PL - antialise the text in volume and trades cells");
		}
	}

	// ============================================================
	// Private methods
	// ============================================================
	private int volumeToWidth(long ls) {
		if (ls <= 0) {
			return 0;
		}

		// Example: a volume of 250 against a maximum of 1000 in a cell 102 pixels wide gives 0.25
		// × 100 = 25. A tiny ratio is raised to 1, so any positive volume shows a bar. With a
		// maximum of 0 the division gives Infinity, which the int cast turns into
		// Integer.MAX_VALUE, and the fill is then clipped to the cell.
		int width = (int) ((ls / (double) maxVolume) * (getWidth() - 2));
		if (width < 1) {
			width = 1;
		}

		return width;
	}

	private Color getTextColor() {
		return (textColor);
	}

}
