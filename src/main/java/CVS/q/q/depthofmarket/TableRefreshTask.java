/*
 * A task that fires a data-changed event on a LadderTable's model so that the table repaints every
 * cell; LadderTable.refresh schedules it.
 */
package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * This task refreshes table content
 */
class TableRefreshTask extends RunnableTask {
	final LadderTable table;

	TableRefreshTask(LadderTable table) {
		Objects.requireNonNull(table);
		this.table = table;
	}
	@Override
	public void execute() {
        table.model.fireTableDataChanged();
    }
}
