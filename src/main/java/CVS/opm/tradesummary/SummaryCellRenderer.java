package CVS.opm.tradesummary;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer used by the trades summary table.
 */
public class SummaryCellRenderer extends DefaultTableCellRenderer {

	private BaseTableModel model;
	private Font plainFont;
	private Font boldFont;
	private Color textColor;
	private Color profitColor;
	private Color lossColor;
	private Color oddRowColor;
	private Color evenRowColor;


	/**
	 * Constructor.
	 * 
	 * @param model The data model that encapsulates the table content and
	 *              column definitions.
	 */

	public SummaryCellRenderer(BaseTableModel model) {
		this.model = model;

		// The bold font is kept in step with the plain font; setPlainFont derives it again from
		// any new plain font.
		plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		textColor = Color.BLACK;
		oddRowColor = Color.WHITE;
		// Even rows get a light grey and odd rows white, so neighbouring rows always differ.
		evenRowColor = new Color(0xF2, 0xF2, 0xF2);
		lossColor = Color.RED;
		profitColor = Color.GREEN.darker().darker();
	}

	/**
	 * After release, every render call fails on the null model, and the catch below only reports
	 * the error.
	 */
	public void release() {
		this.model = null;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public synchronized Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		// Falls back to this renderer so that a failure in the styling below still returns a
		// component to paint.
		DefaultTableCellRenderer cell = this;

		try {
			// Get an instance of the renderer
			cell = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			// Compute the style for the cell
			String id = this.model.getColumnId(column);
			if (id != null) {
				// Contract names in bold, other in plain
				if (id == "Contract") {
					cell.setFont(boldFont);
					cell.setHorizontalAlignment(SwingConstants.LEFT);
				} else {
					cell.setFont(plainFont);
					cell.setHorizontalAlignment(SwingConstants.RIGHT);
				}

				// Alternate backgrounds by rows
				if (row % 2 == 0) {
					cell.setBackground(this.evenRowColor);
				} else {
					cell.setBackground(oddRowColor);
				}

				// The same component is reused for every cell, so the foreground is reset here
				// each time. Without this, red or green from an earlier cell would carry over.
				cell.setForeground(this.textColor);

				if (id == "Net Pos") {
					// Red if net position is negative or green if positive
					RowData fill = this.model.getRowData(row);
					// A row with no data keeps the plain text color. A value of exactly zero also
					// keeps it.
					if (fill != null) {
						double net = fill.getDoubleValue("Net Pos");
						if (Double.compare(net, 0) < 0) {
							cell.setForeground(this.lossColor);
						} else if (Double.compare(net, 0) > 0) {
							cell.setForeground(this.profitColor);
						}
					}
				} else if (id == "Profit") {
					// Red if profit and loss is negative or green if positive
					RowData fill = this.model.getRowData(row);
					if (fill != null) {
						double pl = fill.getDoubleValue("Profit");
						if (Double.compare(pl, 0) < 0) {
							cell.setForeground(this.lossColor);
						} else if (Double.compare(pl, 0) > 0) {
							cell.setForeground(this.profitColor);
						}
					}
				}
			}
			
		} catch (Throwable e) {
			// Errors are reported rather than thrown so painting goes on. The returned cell may
			// then be only partly styled.
			ErrorReporter.report(e, getClass(),
					"OPM - trades summary - customize the cell renderer");
		}

		return cell;
	}	
	
	/**
	 * Sets the color used for the even-numbered table rows.
	 * 
	 * @param color The color to use.
	 */
	public void setEvenRowColor(Color color) {
		this.evenRowColor = color;
	}
	
	/**
	 * Sets the color used for the text in the table rows.
	 * 
	 * @param color The color to use.
	 */
	public void setTextColor(Color color) {
		this.textColor = color;
	}
	
	/**
	 * Sets the color used for the odd-numbered table rows.
	 * 
	 * @param color The color to use.
	 */
	public void setOddRowColor(Color color) {
		this.oddRowColor = color;
	}
	
	/**
	 * Sets the font used for the cells of the table.
	 * 
	 * @param font The font to use.
	 */
	public void setPlainFont(Font font) {
		this.plainFont = font;
		// Deriving the bold font from the new plain font keeps the contract column in the same
		// family and size as the other columns.
		this.boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
	}
}
