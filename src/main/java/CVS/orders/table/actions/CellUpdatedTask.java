/*
 * Deferred task whose execute hook tells the owning strategy table model that the one cell at the
 * captured row and column has changed.
 */
package CVS.orders.table.actions;

import CVS.util.RunnableTask;

import java.util.Objects;

class CellUpdatedTask extends RunnableTask {
    private int row;
    private int column;
    final StrategyTableModel owner;

    public CellUpdatedTask(StrategyTableModel owner, int row, int column) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.row = row;
        this.column = column;
    }

    @Override
    protected void execute() {
        StrategyTableModel model = this.owner;
        model.fireTableCellUpdated(this.row, this.column);
    }
}
