/*
 * Task that, when run, passes its captured scroll state to the recenterer's scroll-started
 * handler.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class RemoveItemTask extends RunnableTask {

    final PriceLadderRecenterer table;
    private ScrollState2 state;

    public RemoveItemTask(PriceLadderRecenterer table, ScrollState2 state) {
	super();
	this.table= (java.util.Objects.requireNonNull(table));
	this.state = state;
    }

    @Override
    public void execute() {
	table.performMouseWheelScrollStarted(state);
    }

}
