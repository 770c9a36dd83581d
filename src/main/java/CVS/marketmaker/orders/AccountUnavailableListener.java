/*
 * Callback that is told which watched account was not found during a check.
 */
package CVS.marketmaker.orders;

import CVS.orderentry2.AccountDescription;

public interface AccountUnavailableListener {
    void onAccountUnavailable(AccountDescription account);
}
