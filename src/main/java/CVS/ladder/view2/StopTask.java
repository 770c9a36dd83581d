/*
 * Task that re-enables adjustment on the recenterer when it runs.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class StopTask extends RunnableTask {

    final PriceLadderRecenterer table;

    StopTask(PriceLadderRecenterer table) {
	super();
	this.table=java.util.Objects.requireNonNull(table);
    }

    @Override
    protected void execute() {
	table.enableAdjustment();
    }

}
