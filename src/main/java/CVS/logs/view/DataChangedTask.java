/*
 * Wraps a full table refresh of an OrderTableModel as a task; a null owner is rejected at
 * construction.
 */
package CVS.logs.view;

import CVS.util.RunnableTask;

import java.util.Objects;

class DataChangedTask extends RunnableTask {
    final OrderTableModel owner;
    DataChangedTask(final OrderTableModel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.fireTableDataChanged();
    }
}
