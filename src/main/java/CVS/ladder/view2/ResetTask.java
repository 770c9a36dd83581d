/*
 * Task that fires the inside-market-entered-viewport event first and then the recentering status,
 * both on its recenterer.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class ResetTask extends RunnableTask {

	final PriceLadderRecenterer table;
	
	ResetTask(PriceLadderRecenterer table) {
		super();
		this.table=java.util.Objects.requireNonNull(table);
	}

	@Override
	protected void execute() {
		table.fireInsideMarketEnteredViewport();
		table.fireRecenteringStatus();
	}

}
