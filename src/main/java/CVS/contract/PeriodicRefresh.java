/*
 * Scheduled task whose execute calls the owning panel's refreshQuotes each time the scheduler runs
 * it.
 */
package CVS.contract;

import CVS.util.ScheduledTask;

class PeriodicRefresh extends ScheduledTask {
    final QuotesPanel panel;

    PeriodicRefresh(QuotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void execute() {
        this.panel.refreshQuotes();
    }
}
