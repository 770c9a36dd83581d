/*
 * Walks an array of account descriptions once, front to back. hasNext stays true until the last
 * element has been returned, at which point the array reference is dropped.
 */
package CVS.accounts.combo;

import CVS.orderentry2.AccountDescription;

import java.util.Iterator;

public class AccountIterator implements Iterator {

    private AccountDescription accounts[];

    private int index = -1;

    /**
     * A null or empty array leaves accounts null and index -1, so hasNext is false from the start.
     */
    AccountIterator(AccountDescription subAccounts[]) {
        super();
        if (subAccounts != null) {
            if (subAccounts.length == 0)
                subAccounts = null;
            else
                index = 0;
        }
        accounts = subAccounts;
    }

    @Override
    public boolean hasNext() {
        return accounts != null;
    }

    public AccountDescription nextAccount() {
        try {
            if (accounts == null)
                return null;
            if (index < 0 || index >= accounts.length)
                return null;
            AccountDescription result = accounts[index];
            // With three accounts the third call moves index to 3, which clears the array so
            // hasNext turns false.
            if (++index == accounts.length) {
                accounts = null;
                index = -1;
            }
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void remove() {
    }

    @Override
    public Object next() {
        return nextAccount();
    }

}
