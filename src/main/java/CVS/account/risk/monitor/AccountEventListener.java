/*
 * Forwards account-loading events to the table: each loaded account goes to onAccountChanged, and
 * the all-loaded signal goes to onAccountsLoaded.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

class AccountEventListener implements AccountLoadListener {
    final AccountTable2 table;

    AccountEventListener(AccountTable2 table) {
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public void onAccountLoaded(AccountRiskData account) {
        table.onAccountChanged(account);
    }

    @Override
    public void onAllAccountsLoaded() {
        table.onAccountsLoaded();
    }
}
