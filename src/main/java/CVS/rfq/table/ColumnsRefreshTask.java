/*
 * Queued task that rebuilds a ColumnsPanel's rows when it runs, so setModel returns before the
 * rows are rebuilt.
 */
package CVS.rfq.table;

import CVS.util.RunnableTask;

import java.util.Objects;

class ColumnsRefreshTask extends RunnableTask {
    final ColumnsPanel panel;

    ColumnsRefreshTask(ColumnsPanel panel2) {
        Objects.requireNonNull(panel2);
        this.panel = panel2;
    }

    @Override
    public void execute() {
        this.panel.rebuildRows();
    }
}
