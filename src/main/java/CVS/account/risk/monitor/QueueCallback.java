/*
 * Worker consumer for ArmRecalcQueue: each item it receives is cast to DataRow, and the owning
 * queue resets that row's worst loss.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

class QueueCallback implements CVS.util.UpdateConsumer {
    final ArmRecalcQueue queue;

    QueueCallback(ArmRecalcQueue owner) {
		Objects.requireNonNull(owner);
        this.queue = owner;
    }

    void handleProvider(DataRow dataProvider)
    {
        queue.resetWorstLossOf(dataProvider);
    }

    @Override
	public void accept(Object o) {
        handleProvider((DataRow)o);
    }
}
