/*
 * Renders the cells of ContingentOrdersTable, keeping DefaultTableCellRenderer's text, colours and
 * selection handling and changing only alignment and font by column. The order type column is
 * left-aligned in bold, and the exchange columns are centred in the plain default font.
 */
package CVS.contingency2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class ContingentCellRenderer extends DefaultTableCellRenderer {

	private Font plainFont = FontFactory.getDefaultFontByStyle (FontStyle.STYLE_PLAIN);
	private Font boldFont = FontFactory.deriveFontByStyle (plainFont, FontStyle.STYLE_BOLD);
	
	final ContingentOrdersTable owner;

	public ContingentCellRenderer(ContingentOrdersTable owner) {
		
		super();
		
		this.owner = owner;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass returns this renderer, so the pattern match succeeds and the column
		// settings apply on every call.
		if (super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column) instanceof ContingentCellRenderer renderer) {
			// the first column holds the order types
			renderer.setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : SwingConstants.CENTER);
			renderer.setFont(column == 0 ? boldFont : plainFont);
		}
		return this;
	}
}
