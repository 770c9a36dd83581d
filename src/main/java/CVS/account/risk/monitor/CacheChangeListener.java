/*
 * Rebuilds the table's rows by calling reload whenever the filters manager reports that its
 * filters were reset.
 */
package CVS.account.risk.monitor;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

class CacheChangeListener implements FilterApplyListener {
    final AccountTable2 table;

    CacheChangeListener(AccountTable2 table) {
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public void onReset() {
        table.reload();
    }
}
