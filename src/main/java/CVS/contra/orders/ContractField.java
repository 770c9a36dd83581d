package CVS.contra.orders;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer of the narrow matching marker column: the header's own look without text, the
 * column title given as tooltip.
 */
class ContractField implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JTableHeader header = (table == null) ? null : table.getTableHeader();
		TableCellRenderer renderer = (header == null) ? null : header.getDefaultRenderer();
		if (renderer == null) {
			renderer = new JTableHeader().getDefaultRenderer();
		}
		Component c = renderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		if (c instanceof JComponent) {
			((JComponent) c).setToolTipText((value == null) ? null : value.toString());
		}
		return c;
	}
}
