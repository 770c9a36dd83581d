/*
 * Task that reports one inserted row to an OrderTableModel. The row is fixed at creation, so it
 * must still be valid when the task runs.
 */
package CVS.logs.view;

import CVS.util.RunnableTask;

import java.util.Objects;

class RowInsertedTask extends RunnableTask {
    final OrderTableModel owner;
    private int row;
    public RowInsertedTask(final OrderTableModel owner, int row) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.row = row;
    }

    @Override
    protected void execute() {
        owner.fireTableRowsInserted(row, row);
    } // execute
}
