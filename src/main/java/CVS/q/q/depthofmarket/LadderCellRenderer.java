/*
 * Paints each cell of a LadderTable by taking the default label and applying the font, colors and
 * alignment from the style the table computes for that row and column.
 */
package CVS.q.q.depthofmarket;

import CVS.ladder.view.LadderStyle;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class LadderCellRenderer extends DefaultTableCellRenderer {

	final LadderTable table;

	LadderCellRenderer(LadderTable table) {
		Objects.requireNonNull(table);
		this.table = table;
	}

	@Override
	public synchronized Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean isSelected, boolean hasFocus, int row, int column) {

        // The default renderer returns itself, so one label serves every cell and all four
        // properties must be set again on each call.
        DefaultTableCellRenderer label = (DefaultTableCellRenderer) super.getTableCellRendererComponent(aTable, aValue, isSelected, hasFocus, row, column);

        LadderStyle cellStyle = ((LadderTable) aTable).getCellStyle(row, column);
        label.setFont(cellStyle.getFont());
        label.setBackground(cellStyle.getBackground());
        label.setForeground(cellStyle.getForeground());

        label.setHorizontalAlignment(cellStyle.getLineWidth());

        return label;
    }
}
