/*
 * Sortable table for the hits history dialog. It uses the dialog's font for body and header, and
 * its rows are three pixels taller than the font's line height. Columns cannot be dragged to
 * reorder.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.SortableTable;
import javax.swing.table.TableModel;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

class HitsHistoryTable extends SortableTable {
	final HitsHistoryDialog owner;
	
	public HitsHistoryTable(HitsHistoryDialog dialog, TableModel model) {
		super(model);
		this.owner = Objects.requireNonNull(dialog);
		getTableHeader().setReorderingAllowed(false);
		setFont(dialog.font);
		getTableHeader().setFont(dialog.font);
		setRowHeight(dialog.fontMetrics.getHeight() + 3);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer dcr = super.getCellRenderer(row, column);
		return dcr;
	}
		
}
