/*
 * Background worker that refreshes the owner API's live account mode and then its paper mode, each
 * with refresh(false) and skipped if null.
 */
package CVS.orderentry;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.util.ErrorReporter;

class RefreshAccountsTask extends WaitingThread {

    final OrderEntryAPI owner;

    RefreshAccountsTask(OrderEntryAPI owner, String name) {
        super(name);
        if (owner == null)
            throw new NullPointerException();
        this.owner = owner;
    }

    @Override
    public void doWork() {
        try {
            enableLogo();
            if (owner.liveMode != null) {
                owner.liveMode.refresh(false);
            }
            if (owner.paperMode != null) {
                owner.paperMode.refresh(false);
            }

        } catch (Throwable e) {
            // A failure is reported, not thrown; if the live refresh throws, the paper refresh
            // does not run.
            ErrorReporter.report(e, getClass(), "exception in method refreshLoadedAccounts() from CVSOrderEntryAPI");
        }
    }

}
