/*
 * Task that asks the recenterer to show the depth when it runs.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class WaitTask extends RunnableTask {

	final PriceLadderRecenterer table;
	
	WaitTask(PriceLadderRecenterer table) {
		super();
		this.table=java.util.Objects.requireNonNull(table);
	}

	@Override
	public void execute() {
		table.showDepth();
	}

}
