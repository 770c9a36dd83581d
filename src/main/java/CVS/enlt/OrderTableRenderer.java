/*
 * Colors eNLT order table cells: the table's selected row gets selection colors, otherwise the
 * order in that row picks one of several color-scheme entries, falling back to striped rows. Text
 * is always left-aligned.
 */
package CVS.enlt;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class OrderTableRenderer extends DefaultTableCellRenderer {

	private OrdersTableSettings colorScheme;


	public OrderTableRenderer(OrdersTableSettings colorScheme) {
		super();
		this.colorScheme = colorScheme;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		DefaultTableCellRenderer component = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Uses JTable.getSelectedRow rather than isSelected, so with several rows selected only
		// the first one is highlighted.
		int selectedRow = table.getSelectedRow();
		boolean selected = selectedRow >= 0 && selectedRow == row;
		
		if(selected) {
			component.setBackground(ThemeColors.SELECTION_BG);
			component.setForeground(ThemeColors.TEXT_COLOR);
		} else {
			EnltOrder order = ((OrdersTableModel)table.getModel()).getOrder(row);
			
			// Any order with a match status alternates by sequence parity: sequence 4 gives the
			// even color, 3 the odd, and an unset -1 also the odd, since -1 % 2 is -1.
			if(order != null && (order.getStatus() == OrderStatus.MATCHED || order.getStatus() == OrderStatus.UNMATCHED)) {
				component.setBackground((order.getSequence() % 2 == 0) ? colorScheme.getColor("Even Matched Set Color") : colorScheme.getColor("Odd Matched Set Color"));
				component.setForeground(colorScheme.getColor("Odd Foreground"));
			} else if(order != null && order instanceof SpreadOrder) {
				component.setBackground(colorScheme.getColor("Spread Color"));
				component.setForeground(colorScheme.getColor("Odd Foreground"));
			} else if(order != null && order.getAccountInfo() != null) {
				component.setBackground(colorScheme.getColor("Legs Color"));
				component.setForeground(colorScheme.getColor("Odd Foreground"));
			} else if (row % 2 != 0) {
				component.setBackground(colorScheme.getColor("Odd Background"));
				component.setForeground(colorScheme.getColor("Odd Foreground"));
			} else {
				component.setBackground(colorScheme.getColor("Even Background"));
				component.setForeground(colorScheme.getColor("Even Foreground"));
			}			
		}

		
		component.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		return component;
	}

}
