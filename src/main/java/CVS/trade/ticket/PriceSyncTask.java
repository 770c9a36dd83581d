/*
 * Calls back into the owning TradeTicketPane's syncInstrument when run, so that call can be posted
 * to a context.
 */
package CVS.trade.ticket;

import CVS.util.RunnableTask;

class PriceSyncTask extends RunnableTask {

    final TradeTicketPane pane;

    PriceSyncTask(TradeTicketPane pane) {
        super();
        this.pane = pane;
    }

    @Override
    protected void execute() {
        pane.syncInstrument();
    }
}
