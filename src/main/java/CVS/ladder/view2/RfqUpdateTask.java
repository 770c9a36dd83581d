/*
 * Task that marks its recenterer's scroll as idle when it is executed.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class RfqUpdateTask extends RunnableTask {

	final PriceLadderRecenterer table;
	
	RfqUpdateTask(PriceLadderRecenterer table) {
		super();
		this.table=java.util.Objects.requireNonNull(table);
	}

	@Override
	protected void execute() {
		table.markScrollIdle();
	}

}
