/*
 * Task that, when run, has the order entry toolbar update its server state; it keeps no other
 * state.
 */
package CVS.orderentry.toolbar;

import CVS.util.RunnableTask;

import java.util.Objects;

class ToolbarRefreshTask
    extends RunnableTask
{
    ToolbarRefreshTask(OrderEntryToolbar toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void execute() {
        toolbar.updateServerState();
    }

    final OrderEntryToolbar toolbar;
}
