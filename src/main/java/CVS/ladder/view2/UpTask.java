/*
 * Task that tells the recenterer, when run, that initialization has ended.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class UpTask extends RunnableTask {

	final PriceLadderRecenterer table;
	
	UpTask(PriceLadderRecenterer table) {
		super();
		this.table=java.util.Objects.requireNonNull(table);
	}

	@Override
	public void execute() {
		table.onInitEnded();
	}

}
