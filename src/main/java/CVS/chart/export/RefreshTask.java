/*
 * Monitor task that copies the given PriceTable's current selection when executed; the table must
 * be non-null at construction.
 */
package CVS.chart.export;

import CVS.util.MonitorTask;

import java.util.Objects;

class RefreshTask extends MonitorTask {
    final PriceTable table;

    RefreshTask(PriceTable table) {
        super();
        Objects.requireNonNull(table);
        this.table = table;
    }

    @Override
    protected void execute() {
        this.table.copySelection();
    }
}
