/*
 * Account listener that schedules a status update for the session behind any profit engine whose
 * market prices or position set change.
 */
package CVS.orderentry2;

import CVS.app.orderentry.positions.AccountListener;

import java.util.Objects;

class QuoteUpdateListener implements AccountListener {
    final AccountStatusManager accountStatusManager;

    QuoteUpdateListener(AccountStatusManager accountStatusManager2) {
        Objects.requireNonNull(accountStatusManager2);
        this.accountStatusManager = accountStatusManager2;
    }

    @Override
    public void onMarketPriceUpdated(ContractProfitEngine list) {
        this.accountStatusManager.scheduleUpdate(list.getSession());
    }

    @Override
    public void onPositionsSetUpdated(ContractProfitEngine list) {
        // Times getSession and scheduleUpdate separately and prints both times to standard error
        // when together they exceed 500 ms.
        long start = System.currentTimeMillis();
        AccountDescription session = list.getSession();
        long t1 = System.currentTimeMillis();
        this.accountStatusManager.scheduleUpdate(session);
        long t2 = System.currentTimeMillis();
        if (t2 - start > 500) {
            System.err.println(">>>> update: #1:" + (t1 - start) + ", #2:" + (t2 - t1));
        }
    }
}
