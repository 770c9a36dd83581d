package CVS.ladder.view2;

import CVS.util.RunnableTask;

/**
 * Defers table.markScrollIdle; the table must not be null.
 */
class RfqUpdateTask extends RunnableTask {

	final OptionsTable table;
	
	RfqUpdateTask(OptionsTable table) {
		super();
		this.table=java.util.Objects.requireNonNull(table);
	}

	@Override
	protected void execute() {
		table.markScrollIdle();
	}

}
