/*
 * Task that runs the recenterer's inside-market range check when it is executed.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class RefreshTask extends RunnableTask {

	final PriceLadderRecenterer table;
	
	RefreshTask(PriceLadderRecenterer table) {
		super();
		this.table=java.util.Objects.requireNonNull(table);
	}

	@Override
	public void execute() {
		table.performInsideMarketRangeCheck();
	}

}
