/*
 * Renders read-only rows whose colors come from the owner panel's config on every render call: one
 * shared DefaultTableCellRenderer is recolored for each cell according to the parity of its row.
 * refreshFont applies the FontFactory font to the header and sizes the rows to its line height,
 * and the owner calls it again after a theme change.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Preview table painted with the theme's row colors */
class StrategyTable extends JTable {

	private DefaultTableCellRenderer cellRenderer;
	
	final StrategyHistoryPanel owner;

	public StrategyTable(StrategyHistoryPanel f, Object[][] cellData, Object[] columnNames) {
		super(cellData, columnNames);
		owner = Objects.requireNonNull(f);
		
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Resizing is blocked column by column; the AUTO_RESIZE_OFF set here is replaced by the
		// owning panel after construction.
		for (int i = 0; i < getColumnCount(); i++) {
			getColumnModel().getColumn(i).setResizable(false);
		}

		cellRenderer = new DefaultTableCellRenderer();
		this.setRowSelectionAllowed(false);
		
		refreshFont();

	}

	/** Make table uneditable */
	@Override
	public boolean isCellEditable(int rowIndex, int vColIndex) {
		return false;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		ModuleConfig theme;
		theme = owner.getConfig();
		// Shifting right and then left clears the lowest bit, so the test holds for odd indexes:
		// row 1 gives 0 != 1 and takes the "Even rows" colors, while rows 0 and 2 take the "Odd
		// rows" colors.
		if ((row >> 1) << 1 != row) {
			Color evenBgColor = (Color) theme.getSetting("Even rows Background").getValue();
			Color evenFgColor = (Color) theme.getSetting("Even rows Foreground").getValue();
			cellRenderer.setBackground(evenBgColor);
			cellRenderer.setForeground(evenFgColor);
		} else {
			Color oddBgColor = (Color) theme.getSetting("Odd rows Background").getValue();
			Color oddFgColor = (Color) theme.getSetting("Odd rows Foreground").getValue();
			cellRenderer.setBackground(oddBgColor);
			cellRenderer.setForeground(oddFgColor);
		}
		
		return cellRenderer;
	}

	@Override
	public java.awt.Font getFont() {
		try {
			return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		} catch (Throwable t) {
			return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F,
					FontStyle.STYLE_PLAIN);
		}
	}
	
	public void refreshFont() {
		
		java.awt.Font f = getFont();
		
		getTableHeader().setFont(f);
		
		setRowHeight(getFontMetrics(f).getHeight());
	}

}
