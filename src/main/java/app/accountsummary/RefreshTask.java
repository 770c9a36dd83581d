package app.accountsummary;

import CVS.orderentry2.AccountDescription;
import CVS.util.ScheduledTask;

/**
 * Timer task that shows an account in the summary panel off the event thread.
 */
class RefreshTask extends ScheduledTask {

    private final AccountSummaryPanel panel;
    private final AccountDescription account;
    private final boolean withTraders;

    RefreshTask( AccountSummaryPanel panel, AccountDescription account, boolean withTraders ) {
        super();
        this.panel = panel;
        this.account = account;
        this.withTraders = withTraders;
    }

    @Override
    public void execute() {
        // Runs on the timer thread, so the panel applies the account directly.
        panel.onAccountChanged( account, withTraders );
    }
}
