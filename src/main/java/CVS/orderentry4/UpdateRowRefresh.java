/*
 * Refresh task queued after working orders are set: the model reports a structure change, then the
 * table reapplies column widths.
 */
package CVS.orderentry4;

import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateRowRefresh extends RunnableTask {

	final OrderTable table;

    UpdateRowRefresh(OrderTable table) {
        this.table = Objects.requireNonNull(table);
    }

	@Override
	public void execute() {
		table.model.fireTableStructureChanged();
		table.resizeColumns();
	}
}
