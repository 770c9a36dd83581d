package CVS.chart.table;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task for copying of selection.
 */

class CopySelectionAction extends RunnableTask {
	/** The copied table. */
	final ChartTable table;

	/**
	 * Instantiates a new <code>CopySelectionAction</code> instance.
	 *
	 * @param table the table.
	 */

	CopySelectionAction(ChartTable table) {
		super();
		Objects.requireNonNull(table);
		this.table = table;
	}

	@Override
	protected void execute() {
		// The copy happens when the queued task runs, not when it is created.
		table.copySelection();
	}
}
