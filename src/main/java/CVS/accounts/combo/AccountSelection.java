/*
 * Holds the user's checked accounts as a temporary, restricted account group and records every
 * effective change in a volatile changed flag. AccountsList.getSelection reads that flag to decide
 * whether to hand out a fresh copy built by the copy constructor or the one it cached before.
 * Equality and hash code depend on the ordered list of contained accounts rather than on object
 * identity.
 */
package CVS.accounts.combo;

import CVS.r.order.ScopeKey;
import CVS.order.AccountScope;
import CVS.order.TradingMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;

import java.util.Objects;

class AccountSelection extends AccountGroup2 {

    /**
     * Set by each mutator that actually alters the list and cleared by AccountsList.getSelection.
     * It is volatile so that a write on one thread is visible to a reader on another.
     */
    volatile boolean changed = false;

    final AccountsList owner;

    AccountSelection(AccountsList accountsList, TradingMode tradingMode) {
        super(new ScopeKey(tradingMode, AccountScope.TEMP, "temp"), null, null, null, null);
        owner = accountsList;
        setRestricted(true);
        // Cleared again after the superclass setup so that a new selection starts as unchanged.
        changed = false;
    }

    AccountSelection(AccountsList accountsList, AccountSelection accountSelection) {
        this(accountsList, accountSelection.getMarketType());
        if (accountSelection != null) {
            // The copy goes through super.addAccounts, so it keeps every account of the source,
            // including non-trading ones that this class's addAccounts would drop, and is then
            // marked changed.
            super.addAccounts(accountSelection.getAccountList());
            changed = true;
        }
    }

    @Override
    public void addAccount(AccountDescription account) {
        if (account != null) {
            super.addAccount(account);
            changed = true;
        }
    }

    @Override
    public void addAccounts(ObjectListView accounts) {
        // Only non-null accounts whose isTrading is true are passed on. For example, a view of
        // three accounts where one is not trading adds two, and a view with none trading leaves
        // changed untouched.
        if (accounts != null && accounts.size() > 0) {
            AccountDescription account;
            int count = accounts.size();
            ObjectList result = new ObjectList(count);
            for (int i = 0; i < count; i++) {
                account = (AccountDescription)accounts.get(i);
                if (account != null && account.isTrading())
                    result.add(account);
            }
            if (result.size() > 0) {
                super.addAccounts(result.getView());
                changed = true;
            }
            result.release();
        }
    }

    @Override
    public void removeAccount(AccountDescription account) {
        // Removing an account that is not contained does nothing and does not set changed.
        if (account != null && containsAccount(account)) {
            super.removeAccount(account);
            changed = true;
        }
    }

    @Override
    public void removeAccounts(ObjectListView accounts) {
        if (accounts != null && accounts.size() > 0) {
            super.removeAccounts(accounts);
            changed = true;
        }
    }

    @Override
    public void clearAccounts() {
        super.clearAccounts();
        changed = true;
    }

    /** overrides the equality so that it is true if the selected accounts are the same */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        boolean result;
        try {
            if (obj instanceof AccountSelection) {
                AccountSelection accountSelection = (AccountSelection)obj;
                ObjectListView selection1 = getAccountList();
                ObjectListView selection2 = accountSelection.getAccountList();
                if (selection1 == selection2)
                    result = true;
                else if (selection1 == null || selection2 == null || selection1.size() != selection2.size())
                    result = false;
                else {
                    AccountDescription account1, account2;
                    int count = selection1.size();
                    result = true;
                    for (int i = 0; i < count; i++) {
                        account1 = (AccountDescription)selection1.get(i);
                        account2 = (AccountDescription)selection2.get(i);
                        // A pair where either entry is null counts as matching, so only two
                        // non-null, unequal accounts at the same position make the selections
                        // differ.
                        if (account1 != null && account2 != null && !account1.equals(account2)) {
                            result = false;
                            break;
                        }
                    }
                }
            } else
                result = false;
        } catch (Throwable e) {
            result = super.equals(obj);
        }
        return result;
    }

    /** overrides hash code implementation so that it is the same for selections having the same accounts */
    @Override
    public int hashCode() {
        try {
            ObjectListView accountList = getAccountList();
            if (accountList != null && accountList.size() > 0) {
                Object[] accounts = new Object[accountList.size()];
                for (int i = 0; i < accountList.size(); i++)
                    accounts[i] = accountList.get(i);
                // Accounts are hashed in list order, so the same accounts in another order give a
                // different hash, in line with the positional comparison in equals.
                return Objects.hash(accounts);
            }
        } catch (Throwable e) {
        }
        return super.hashCode();
    }

}
