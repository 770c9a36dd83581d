/*
 * When run, calls the pane's refreshPanes with the bit mask that was captured when the task was
 * built.
 */
package CVS.trade.ticket;

import CVS.util.RunnableTask;

class TicketUpdateTask extends RunnableTask {

    final int flags;
    final TradeTicketPane pane;

    TicketUpdateTask(TradeTicketPane pane, int flags) {
        super();
        this.flags = flags;
        this.pane = pane;
    }

    @Override
    protected void execute() {
        pane.refreshPanes(flags);
    }
}
