/*
 * Deferred task whose execute hook tells the owning strategy table model that all of its rows and
 * values may have changed.
 */
package CVS.orders.table.actions;

import CVS.util.RunnableTask;

import java.util.Objects;

class DataChangedTask extends RunnableTask {
    final StrategyTableModel owner;

    DataChangedTask(StrategyTableModel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.fireTableDataChanged();
    }
}
