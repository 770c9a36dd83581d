package CVS.orderentry3;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Formats cells for individual rendering. Implements TableCellRenderer.
 *
 */
class OrderTableRenderer extends DefaultTableCellRenderer{
	/**
	 * Save the reference of the outer class in order to access its own fields
	 */
	final OrderTable owner;
	

	OrderTableRenderer(OrderTable owner){
		super();
		this.owner=Objects.requireNonNull(owner);
	}
	
	
	/**
	 * @see TableCellRenderer
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		// The default call applies selection and focus styling, but the model's per-cell colours
		// then replace its background and foreground.
		DefaultTableCellRenderer label=(DefaultTableCellRenderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// Works only for tables whose getModel returns a SobTableModel.
		SobTableModel model=(SobTableModel)table.getModel();
		label.setBackground(model.getCellBackground(row,column));
		label.setForeground(model.getCellForeground(row,column));
		label.setFont(table.getFont());
		
		return label;
	}
}
