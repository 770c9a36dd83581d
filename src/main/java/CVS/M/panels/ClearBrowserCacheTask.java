/*
 * Runs on a named worker thread to reset the live trading books and then call refresh(false) on
 * the live account, reporting any failure instead of letting it leave the thread.
 */
package CVS.M.panels;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class ClearBrowserCacheTask extends WorkerThread {
    ClearBrowserCacheTask(LiveTradingLoginListener owner, String threadName) {
        super(threadName);
        Objects.requireNonNull(owner);
    }


    @Override
    public void doWork() {
        try {
            // The live book is looked up before the reset, so the refresh at the end acts on that
            // same reference.
            Account liveBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
            // Only an online book has data to clear (resetBooks checks). The refresh below runs
            // either way.
            OrderEntryAPI.getInstance().resetBooks(TradingMode.LIVE);
            liveBook.refresh(false);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass());
        }
    }
}
