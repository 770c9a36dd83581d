/*
 * Refresh task queued after fills are set: fires a model structure change, then resizes the
 * table's columns to the model's widths.
 */
package CVS.orderentry4;

import CVS.util.RunnableTask;

import java.util.Objects;

class RemoveRowRefresh extends RunnableTask {

	final OrderTable table;

    RemoveRowRefresh(OrderTable table) {
        this.table = Objects.requireNonNull(table);
    }

	@Override
	public void execute() {
		table.model.fireTableStructureChanged();
		table.resizeColumns();
	}

}
