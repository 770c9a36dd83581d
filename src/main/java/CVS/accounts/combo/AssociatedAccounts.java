package CVS.accounts.combo;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

/** groups the account descriptions of the sequence received as the constructor argument by account id; account groups are skipped. */
public class AssociatedAccounts extends LifecycleObject {

    /** the result of the associates account search */
    private Hashtable accountsByKey;

    /**
     * Base constructor searching for associated accounts.
     * @param accounts a not null sequence of objects that must be AccountDescription type
     */
    public AssociatedAccounts(Iterator accounts) {
        super();
        try {
            accountsByKey = new Hashtable();
            // Each id maps to an array in arrival order; the third account with the same id grows
            // it to length 3.
            AccountDescription account, relatedAccounts[];
            while (accounts.hasNext()) {
                account = (AccountDescription)accounts.next();
                // Groups are skipped; other entries must be AccountDescription.
                if (account instanceof AccountGroup2)
                    continue;
                relatedAccounts = (AccountDescription[])accountsByKey.get(account.getId());
                if (relatedAccounts == null)
                    relatedAccounts = new AccountDescription[1];
                else {
                    AccountDescription[] newAccounts = new AccountDescription[relatedAccounts.length + 1];
                    for (int i = 0; i < relatedAccounts.length; i++)
                        newAccounts[i] = relatedAccounts[i];
                    relatedAccounts = newAccounts;
                }
                relatedAccounts[relatedAccounts.length - 1] = account;
                // A null account or null id throws inside the loop. Building stops there, the
                // error is reported, and the entries mapped so far remain.
                accountsByKey.put(account.getId(), relatedAccounts);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Accounts - build associated accounts set");
        }
    }

    /** releases used resources. Only release can be used after execution of this method. */
    @Override
    public void release() {
        if (isReleased2()) return;
        accountsByKey.clear();
        super.release();
    }

    /**
     * @param accountIdentifier the account id to look up
     * @return all accounts having the same id as the argument, or null if there are none
     */
    public Iterator accountsIterator(String accountIdentifier) {
        AccountIterator result = null;
        try {
            // An unknown id gives null, and so does a null id, because Hashtable rejects it and
            // the exception is swallowed.
            AccountDescription[] accounts = (AccountDescription[])accountsByKey.get(accountIdentifier);
            if (accounts != null)
                result = new AccountIterator(accounts);
        } catch (Throwable e) {
        }
        return result;
    }

}
