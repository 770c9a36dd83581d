/*
 * Read-only table that renders the theme preview, taking its cell colors from the owning
 * PreviewContent's config on every renderer lookup. One DefaultTableCellRenderer is shared by all
 * cells and recolored before each return, so its colors only hold for the cell being painted. Row
 * height follows the font from getFont and is recomputed by updateRowHeight.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class PreviewTable extends JTable {

	private DefaultTableCellRenderer renderer;
	final PreviewContent owner;

	public PreviewTable(PreviewContent previewContent, Object[][] rows, Object[] headers) {

		super(rows, headers);
		this.owner = previewContent;

		// Column widths are fixed, and no column can be resized by the user.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setResizable(false);
		}

		renderer = new DefaultTableCellRenderer();
		setRowSelectionAllowed(false);
		updateRowHeight();

	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {

		final ModuleConfig config = owner.getConfig();

		Color background = (Color) config.getSetting("Table Content Background").getValue();
		Color foreground = (Color) config.getSetting("Table Content Foreground").getValue();

		Color negativeForeground = (Color) config.getSetting("Net Change Negative Color").getValue();
		Color positiveForeground= (Color) config.getSetting("Net Change Positive Color").getValue();

		// Column names are compared with literal header text. A cell is styled as a strike or net
		// change cell only when its header reads exactly "Strike" or "Net Change".
		if (getColumnName(column).equals("Strike")) {
			background = (Color) config.getSetting("Header Title Background").getValue();
			foreground = (Color) config.getSetting("Header Title Foreground").getValue();
		}

		if (getColumnName(column).equals("Net Change")) {

			// Shifting right then left clears the lowest bit, so the result differs from row only
			// for odd rows. Row 3 gives 2 and uses the negative color; row 2 gives 2 and uses the
			// positive color.
			if ((row >> 1 << 1) != row) {
				foreground = negativeForeground;
			}
			else {
				foreground = positiveForeground;
			}

		}

		renderer.setForeground(foreground);
		renderer.setBackground(background);

		return renderer;
	}

	@Override
	public Font getFont() {

		// Falls back to 12-point plain Arial when the default font lookup throws.
		try {
			return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		}
		catch (Throwable e) {
			return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
		}

	}

	public void updateRowHeight() {

		// The header font and row height both follow getFont. The row height is the font's line
		// height from its metrics.
		Font font = getFont();
		getTableHeader().setFont(font);
		setRowHeight(getFontMetrics(font).getHeight());

	}

}
