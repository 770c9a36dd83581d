/*
 * Task that re-enables adjustment on the recenterer it was built with when it runs.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class CancelTask extends RunnableTask {

    final PriceLadderRecenterer table;

    CancelTask(PriceLadderRecenterer table) {
	super();
	this.table=java.util.Objects.requireNonNull(table);
    }

    @Override
    protected void execute() {
	table.enableAdjustment();
    }

}
