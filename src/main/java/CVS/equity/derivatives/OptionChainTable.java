package CVS.equity.derivatives;

import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.JTable;

/**
 * Table showing a sample options chain,
 * i.e. table, with strike, net ch, last, etc.
 *
 */
class OptionChainTable extends JTable {
	
	private ThemeCellRenderer renderer;
	final OptionChainPanel owner;

	public OptionChainTable(OptionChainPanel optionChainPanel, Object[][] rowData, Object[] columnNames) {
		
		super(OptionChainPanel.rows, OptionChainPanel.columnNames);
		
		// A null panel fails here with NullPointerException, before any columns are configured.
		owner = Objects.requireNonNull(optionChainPanel);
		
		// columns are not resizable
		for(int i = 0; i < getColumnCount(); i++) {
			getColumnModel().getColumn(i).setResizable(false);
		}
		
        // themed renderer for every column
        renderer = new ThemeCellRenderer(optionChainPanel.getConfig());
        // A single renderer instance is shared by every column.
        for(int i = 0; i < OptionChainPanel.columnNames.length; i++) {
        	getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
        // no row selection
        this.setRowSelectionAllowed(false);
        // no reordering
        getTableHeader().setReorderingAllowed(false);        
	}

	@Override
    public boolean isCellEditable(int row, int column) {
        return false; // Disable cell editing
    }

	/**
	 * The table always follows the application's default plain font. If that lookup throws, it
	 * falls back to 12-point Arial.
	 */
	@Override
	public Font getFont() {
		
		Font font = null;
		try {
			// returns this view default font
			font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		} catch (Throwable t) {
			font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12f, FontStyle.STYLE_PLAIN);
		}
		return font;
	}
	
	/**
	 * Refreshes this table's font and row height
	 */
	final void refreshFont() {
		
		//updates header font
		Font font = getFont();
		getTableHeader().setFont(font);
		FontMetrics metrics = getFontMetrics(font);
		// The row height equals one line of the current font, so larger fonts do not clip cell
		// text.
		setRowHeight(metrics.getHeight());
	}
}
