/*
 * Cell renderer for the description column: it keeps the striped look of its base class and then
 * sets the theme's table-column font on every call.
 */
package CVS.contractview;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;

class DescriptionRenderer2 extends StripedCellRenderer {
	final ProductGrid grid;
	
	public DescriptionRenderer2(ProductGrid grid2, LookSettings theme ){
		super(theme); 
		Objects.requireNonNull(grid2); 
		this.grid=grid2; 
	}

	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row, int column){
		
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column); 
		// The font is applied on each render, so the theme's current font is the one used.
		c.setFont(getTheme().getFont(ThemeFont.TABLE_COLUMNS));
		return c; 
		
	}

}
