/*
 * Shows a read-only JTable that previews an option chain, choosing each cell's colors from the
 * owning panel's ModuleConfig at paint time. Rows alternate between odd and even palettes, the
 * Strike column takes its own colors, and Net Change text is colored by its sign. One renderer is
 * shared by all cells and recolored on every getCellRenderer call, which works because the table
 * paints each cell right after fetching its renderer. Fonts come from FontFactory, and the row
 * height follows the font.
 */
package CVS.options.chain;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ChainTable extends JTable {
	private DefaultTableCellRenderer renderer;
	final OptionChainPanel owner;

	public ChainTable(OptionChainPanel owner, Object[][] rows, Object[] headers) {
		super(rows, headers);
		this.owner = owner;

		// Fixed-width, non-resizable columns are the default here; OptionChainPanel switches
		// auto-resize back on after construction.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		for (int i = 0; i < getColumnCount(); i++) {
			getColumnModel().getColumn(i).setResizable(false);
		}
		// This single renderer serves every cell, so its colors are only valid for the cell most
		// recently passed to getCellRenderer.
		renderer = new DefaultTableCellRenderer();
		setRowSelectionAllowed(false);
		refreshFont();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int vColIndex) {
		// No cell can be edited, so the preview data cannot be changed through the table.
		return false;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Settings are read on every render, so a changed color shows on the next repaint without
		// rebuilding the table.
		ModuleConfig config = owner.getConfig();
		// odd rows
		if (row >> 1 << 1 != row) {
			Color background = (Color) config.getSetting("Odd Background Color").getValue();
			Color foreground = (Color) config.getSetting("Odd Foreground Color").getValue();
			Color negativeColor = (Color) config.getSetting("Odd NC Negative Color").getValue();
			Color positiveColor = (Color) config.getSetting("Odd NC Positive Color").getValue();
			if (getColumnName(column).equals("Strike")) {
				background = (Color) config.getSetting("Strikes Background Color").getValue();
				foreground = (Color) config.getSetting("Strikes Foreground Color").getValue();
			} else if (getColumnName(column).equals("Net Change")) {
				// The model value must be a String. "-0.00030" takes the negative color, while
				// "0.00000" has no leading minus and takes the positive color.
				if (((String) getModel().getValueAt(row, column)).startsWith("-")) {
					foreground = negativeColor;
				} else {
					foreground = positiveColor;
				}
			}
			renderer.setBackground(background);
			renderer.setForeground(foreground);

		} else {
			Color background = (Color) config.getSetting("Even Background Color").getValue();
			Color foreground = (Color) config.getSetting("Even Foreground Color").getValue();
			Color negativeColor = (Color) config.getSetting("Even NC Negative Color").getValue();
			Color positiveColor = (Color) config.getSetting("Even NC Positive Color").getValue();
			if (getColumnName(column).equals("Strike")) {
				background = (Color) config.getSetting("Strikes Background Color").getValue();
				foreground = (Color) config.getSetting("Strikes Foreground Color").getValue();
			} else if (getColumnName(column).equals("Net Change")) {
				if (((String) getModel().getValueAt(row, column)).startsWith("-")) {
					foreground = negativeColor;
				} else {
					foreground = positiveColor;
				}
			}
			renderer.setBackground(background);
			renderer.setForeground(foreground);
		}

		return renderer;
	}

	@Override
	public Font getFont() {
		// Any failure from the default font lookup, including Errors, falls back to plain Arial at
		// size 12.
		try {
			return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		} catch (Throwable t) {
			return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
		}
	}

	public void refreshFont() {
		Font font = getFont();
		getTableHeader().setFont(font);
		// Each row is exactly one font line high, so a font change also resizes the rows.
		setRowHeight(getFontMetrics(font).getHeight());
	}

}
