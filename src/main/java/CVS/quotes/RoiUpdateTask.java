/*
 * Scheduled task whose every run calls performUpdate on its RoiCalculator, which refreshes the
 * computers and notifies listeners.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

class RoiUpdateTask
        extends ScheduledTask {
    final RoiCalculator owner;

    RoiUpdateTask(RoiCalculator paramExchangeSpecificRoiCalculator) {
        this.owner = paramExchangeSpecificRoiCalculator;
    }

    @Override
    public void execute() {
        this.owner.performUpdate();
    }
}
