/*
 * Callback receiving each account selection change, null when cleared, plus a switched flag.
 */
package CVS.accountsummary;

import CVS.orderentry2.AccountDescription;

public interface AccountSelectionListener {
    public void onAccountChanged(AccountDescription account, boolean switched);
}
