package CVS.marketmaker.orders;

import CVS.trading.orderentry.model.AccountDescription;

public interface AccountUnavailableListener {
    /**
     * Called from AccountMonitor.verify when the watched account is no longer listed.
     */
    void onAccountUnavailable(AccountDescription account);
}
