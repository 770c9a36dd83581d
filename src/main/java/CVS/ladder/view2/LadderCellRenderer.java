/*
 * Styles each preview cell with the font, colors and alignment that the owning LadderTable
 * computes for its row and column.
 */
package CVS.ladder.view2;

import CVS.ladder.view.LadderStyle;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class LadderCellRenderer extends DefaultTableCellRenderer {

	final LadderTable table;

	LadderCellRenderer(LadderTable table) {
		super();
		Objects.requireNonNull(table);
		this.table = table;
	}

	@Override
	public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// get the basic component and change its font
		DefaultTableCellRenderer comp = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// Uses the table argument, cast, so this renderer only works on a LadderTable; the style
		// object is shared between calls, so its values are copied onto the component at once.
		LadderStyle cellStyle = ((LadderTable)table).getCellStyle(row, column);
		comp.setFont(cellStyle.getFont());
		comp.setBackground(cellStyle.getBackground());
		comp.setForeground(cellStyle.getForeground());
		comp.setHorizontalAlignment(cellStyle.getLineWidth());
		
		return comp;
	}

}
