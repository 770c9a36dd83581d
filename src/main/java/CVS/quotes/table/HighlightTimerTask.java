/*
 * Repeating timer task that advances a highlight tracker's aging by one tick each time it fires.
 */
package CVS.quotes.table;

import CVS.util.ScheduledTask;

import java.util.Objects;

class HighlightTimerTask extends ScheduledTask {
    final HighlightTracker owner;

    HighlightTimerTask(HighlightTracker tracker) {
        super();
        Objects.requireNonNull(tracker);
        this.owner = tracker;
    }

    @Override
    public void execute() {
        owner.tick();
    }
}
