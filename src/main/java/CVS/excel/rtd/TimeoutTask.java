/*
 * Scheduled job that calls its owner's checkTimeout on each run; the owner must not be null.
 */
package CVS.excel.rtd;

import CVS.util.ScheduledTask;

import java.util.Objects;

class TimeoutTask extends ScheduledTask {
    final LiveQuoteFeed owner;

    TimeoutTask(LiveQuoteFeed liveQuoteFeed) {
        Objects.requireNonNull(liveQuoteFeed);
        this.owner = liveQuoteFeed;
    }

    @Override
    public void execute() {
        this.owner.checkTimeout();
    }
}
