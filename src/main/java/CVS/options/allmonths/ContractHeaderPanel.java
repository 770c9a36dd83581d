/*
 * Draws a header column with one strike per row and a grid line under each row, and turns mouse
 * clicks into a selected row index stored in the shared ChartSettings. Cell sizes come from the
 * ColumnFontInfo character width and line height plus the settings' row insets: updateBounds
 * scales sizeRect, kept in character and row units, into the pixel rectangle bounds. setContracts
 * must be called before painting or clicking, because paintComponent, updateSize and
 * handleMouseClick all read contracts.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

public class ContractHeaderPanel extends ComponentPanel {

	private ColumnFontInfo cellMetrics;

	/**
	 * Size in character columns and rows, not pixels: 15 columns wide, one row per contract plus
	 * one.
	 */
	private Rectangle sizeRect;

	/**
	 * Pixel size derived from sizeRect; used for click hit tests and the length of the grid lines.
	 */
	private Rectangle bounds;

	private ObjectListView contracts;

	private ChartSettings settings;

	/** The price code that the strike codes are written in (the instrument's strike format). */
	private char strikeCode = '0';

	public ContractHeaderPanel(final ChartSettings settings, final ColumnFontInfo cellMetrics) {
		super();
		this.settings = settings;
		this.cellMetrics = cellMetrics;
		this.bounds = new Rectangle();
		this.sizeRect = new Rectangle(0, 0, 15, 20);

		updateBounds();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createLineBorder(ChartColors.borderColor));
		setVisible(false);
	}

	@Override
	public void dispose() {
		// References are cleared and super.dispose runs only when canClose() returns false.
		if (canClose()) {
			return;
		}
		this.contracts = null;
		this.sizeRect = null;
		this.bounds = null;
		this.cellMetrics = null;
		this.settings = null;
		super.dispose();
	}

	void onRowSelected(final int modelRow) {
	}

	/**
	 * Updates the bounds rectangle
	 */
	void updateBounds() {
		// Example: sizeRect 15 by 4, character width 7, line height 14 and insets value 4 give
		// bounds 105 by 72.
		bounds.setBounds(sizeRect.x * cellMetrics.getCharWidth(), sizeRect.y * (cellMetrics.getLineHeight() + settings.getInsetsValue()),
				sizeRect.width * cellMetrics.getCharWidth(),
				sizeRect.height * (cellMetrics.getLineHeight() + settings.getInsetsValue()));

		moveBy(bounds.width, bounds.height);
	}

	@Override
	public synchronized void paintComponent(final Graphics graphics) {
		super.paintComponent(graphics);

		final RenderingHintsCache rhCache = RenderingHintsCache.getInstance();
		final Graphics2D g2 = (Graphics2D) graphics;

		Map oldHints = rhCache.getHints(g2);
		rhCache.setHints(g2, rhCache.getDesktopHints());

		// With line height 14 and insets value 4, the first grid line is at y = 18 and its text
		// baseline at 18 - 2 - 2 = 14.
		int x = 10;
		int y = cellMetrics.getLineHeight() + settings.getInsetsValue();
		graphics.setFont(cellMetrics.getFont());
		Color fgColor = settings.getColor("Header Title Foreground");
		// Grid lines use a color derived from the header title background, not the Table Grid
		// Color property.
		Color bgColor = ThemeColors.computeGridColor(settings.getColor("Header Title Background"));
		int insetsPassHalf = settings.getInsetsValue() / 2;
		Long aux = null;
		// Runs one row more than there are contracts, the same extra row that updateSize adds.
		for(int i = 0; i < contracts.size() + 1; i++) {
			graphics.setColor(fgColor);

			aux = (Long) contracts.get(i);
			if(aux != null) {
				graphics.drawString(strikeText(aux), x, y - 2 - insetsPassHalf);
			}

			//paint the grid from the "header title background" color
			graphics.setColor(bgColor);
			graphics.drawLine(x - 10, y, x - 10 + bounds.width, y);

			y += cellMetrics.getLineHeight() + settings.getInsetsValue();
		}
		setBackground(settings.getColor("Header Title Background"));
		// Restores the saved hints so later painting on the same Graphics is not affected.
		rhCache.setHints(g2, oldHints);
	}

	/**
	 * @return Returns the contracts.
	 */
	public ObjectListView getContracts() {
		return contracts;
	}

	/**
	 * @param contracts
	 *            The contracts to set.
	 */
	public void setContracts(ObjectListView contracts) {
		this.contracts = contracts;
		updateSize();
	}

	void setStrikeCode(char strikeCode) {
		this.strikeCode = strikeCode;
	}

	/** A strike as the Options window shows it: its code read in the strikes' price code. */
	String strikeText(long strike) {
		// Converts the long code to a value in strikeCode's price format, then formats it;
		// strikeCode is '0' until setStrikeCode is called.
		return PriceCodec.formatValue(strikeCode, PriceCodec.valueFromLong(strikeCode, strike));
	}

	public void updateSize() {
		// Recomputes bounds through updateBounds, so the panel grows or shrinks with the contract
		// count.
		sizeRect = new Rectangle(0, 0, 15, 1 * (contracts.size() + 1));
		updateBounds();
	}

	public void clearRows() {
		this.removeAll();
		this.repaint();
	}

	/**
	 * Handles a click inside a row.
	 */
	public void handleRowClick(final MouseEvent mouseEvent, final int row) {
		// Coordinates are tested against bounds, which starts at the panel origin; the row number
		// itself is not range-checked.
		final int x = mouseEvent.getX();
		final int y = mouseEvent.getY();

		if(!bounds.contains(x, y)) {
			return;
		}

		settings.setSelectedIndex(row);
	}

	/**
	 * Process click on the header cells
	 */
	public void handleMouseClick(final MouseEvent mouseEvent) {
		final int x = mouseEvent.getX();
		final int y = mouseEvent.getY();
		if(!bounds.contains(x, y)) {
			return;
		}
		// Example: height 72 with 3 contracts is 4 rows of 18, so y = 50 is row 2.
		int row = (int) Math.floor(y / (bounds.height / (contracts.size() + 1)));

		// A click on the row that is already selected clears the selection to -1.
		if(row == settings.getSelectedIndex()) {
			settings.setSelectedIndex(-1);
		} else {
			handleRowClick(mouseEvent, row);
		}
	}
}
