/*
 * Renders the preview's sample trades as a fixed table: cells can't be edited, rows can't be
 * selected and columns can't be resized. The colors for each cell are looked up from the owning
 * preview's theme at paint time. updateFonts sizes the header and the row height to the default
 * plain font.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class BlockTradesTable extends JTable {

	/**
	 * One renderer is shared by all cells and recolored on every lookup; this works because JTable
	 * paints each cell right after asking for its renderer.
	 */
	private DefaultTableCellRenderer renderer;
	final BlockTradesContent owner;

	public BlockTradesTable(
		BlockTradesContent owner,
		Object[][] rowData,
		Object[] columnNames) {
		super(rowData, columnNames);
		this.owner = owner;
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		for (int i = 0; i < getColumnCount(); i++) {
			getColumnModel().getColumn(i).setResizable(false);
		}

		renderer = new DefaultTableCellRenderer();

		setRowSelectionAllowed(false);

		updateFonts();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int col) {
		ModuleConfig theme = owner.getConfig();

		// Clearing the low bit changes only odd indices, so zero-based rows 1, 3 and 5 (the
		// second, fourth and sixth rows on screen) get the "Even rows" colors; row 3 gives 2,
		// which is not 3.
		if ((row >> 1 << 1) != row) {
			Color color = (Color) theme.getSetting("Even rows Background").getValue();
			Color foreground = (Color) theme.getSetting("Even rows Foreground").getValue();

			renderer.setBackground(color);
			renderer.setForeground(foreground);
		} else {
			Color color = (Color) theme.getSetting("Odd rows Background").getValue();
			Color foreground = (Color) theme.getSetting("Odd rows Foreground").getValue();

			renderer.setBackground(color);
			renderer.setForeground(foreground);
		}
		return renderer;
	}

	@Override
	public Font getFont() {
		try {
			return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		} catch (Throwable e) {
			// Falls back to plain 12-point Arial if the default font can't be obtained.
			return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
		}
	}

	public void updateFonts() {
		Font defaultFont = getFont();

		getTableHeader().setFont(defaultFont);

		// The row height equals one line of the current font, so a larger font gives taller rows.
		setRowHeight(getFontMetrics(defaultFont).getHeight());
	}
}
