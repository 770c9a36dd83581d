/*
 * Runs the table's refreshRows on a named worker thread; enableUpdates starts one to apply
 * deferred updates.
 */
package CVS.account.risk.monitor;

import CVS.util.WorkerThread;

import java.util.Objects;

class RefreshTask2 extends WorkerThread {
    final AccountTable2 table;

    RefreshTask2(AccountTable2 table, String name) {
        super(name);
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public void doWork() {
        table.refreshRows();
    }
}
