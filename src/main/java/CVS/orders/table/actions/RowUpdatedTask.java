/*
 * Deferred task whose execute hook tells the owning strategy table model that one captured row
 * changed, passing it as both range ends.
 */
package CVS.orders.table.actions;

import CVS.util.RunnableTask;

import java.util.Objects;

class RowUpdatedTask extends RunnableTask {
    private int row;
    final StrategyTableModel owner;

    public RowUpdatedTask(StrategyTableModel owner, int row) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.row = row;
    }

    @Override
    protected void execute() {
        this.owner.fireTableRowsUpdated(this.row, this.row);
    }
}
