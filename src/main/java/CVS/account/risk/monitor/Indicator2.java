package CVS.account.risk.monitor;

import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Passes the account list's add, remove, change and refresh events on to the risk monitor table.
 */
class Indicator2 implements ArmAccountListener {
    final AccountTable2 table;

    Indicator2(AccountTable2 owner) {
        super();
        table = Objects.requireNonNull(owner);
    }

    @Override
    public void onAdded(ObjectListView list) {
        table.onAccountsAdded(list);
    }

    @Override
    public void onRemoved(ObjectListView list) {
        table.onAccountsRemoved(list);
    }

    @Override
    public void onChanged(ObjectListView list) {
        table.onAccountsModified(list);
    }

    @Override
    public void onRefresh() {
        table.reload();
    }
}
