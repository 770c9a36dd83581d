/*
 * Queued by unsubscribe. When it runs, it reads the model's current rows and bid/ask level and
 * unregisters them.
 */
package CVS.equity.table;

import CVS.util.RunnableTask;

import java.util.Objects;

class UnsubscribeTask extends RunnableTask {
    final QuoteTableModel owner;

    UnsubscribeTask(QuoteTableModel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.unsubscribeRows(this.owner.rows, owner.bidAsk);
    }
}
