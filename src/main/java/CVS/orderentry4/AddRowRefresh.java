/*
 * Refresh task for newly set orders: fires a structure change on the table model, then reapplies
 * column widths.
 */
package CVS.orderentry4;

import CVS.util.RunnableTask;

import java.util.Objects;

class AddRowRefresh extends RunnableTask {

	final OrderTable table;

    AddRowRefresh(OrderTable table) {
        this.table = Objects.requireNonNull(table);
    }

	@Override
	public void execute() {
		table.model.fireTableStructureChanged();
		table.resizeColumns();
	}

}
