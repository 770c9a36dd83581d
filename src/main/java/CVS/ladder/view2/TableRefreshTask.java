/*
 * Fires a full data change on a LadderTable's model; refresh queues it through
 * SwingUtils.invokeLater so it runs later.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

class TableRefreshTask extends RunnableTask {

	final LadderTable table;

	TableRefreshTask(LadderTable table) {
		super();
		Objects.requireNonNull(table);
		this.table = table;
	}

	@Override
	public void execute() {
		this.table.model.fireTableDataChanged();
	}

}
