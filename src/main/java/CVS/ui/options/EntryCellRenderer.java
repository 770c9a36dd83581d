/*
 * Renders every preview cell from the style Entry computes for it. Font and horizontal alignment
 * are always applied; colors are applied only when the cell isn't selected, so the selection
 * colors stay visible. The alignment arrives in the style's font size field.
 */
package CVS.ui.options;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class EntryCellRenderer extends DefaultTableCellRenderer {
	final Entry entry;

	EntryCellRenderer(Entry e) {
		entry = Objects.requireNonNull(e);
	}

	@Override
	public synchronized Component getTableCellRendererComponent(JTable table, Object value, 
				boolean selected, boolean focus, int row, int col) {
		DefaultTableCellRenderer label = (DefaultTableCellRenderer) super
				.getTableCellRendererComponent(table, value, selected, focus,
						row, col);
		TextStyle style = ((Entry) table).getCellStyle(row, col);
		label.setFont(style.getFont());
		if ( !selected) {
			label.setBackground(style.getBackground());
			label.setForeground(style.getForeground());
		}
		label.setFont(style.getFont());
		label.setHorizontalAlignment(style.getFontSize());
		return label;
	}
}
