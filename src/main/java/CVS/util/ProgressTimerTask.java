/*
 * Timer task that, on each firing, asks its ProgressReporter2 to push the current progress value
 * to the listener.
 */
package CVS.util;

import java.util.Objects;

class ProgressTimerTask extends ScheduledTask {

    final ProgressReporter2 reporter;

    ProgressTimerTask(ProgressReporter2 reporter) {
        super();

        Objects.requireNonNull(reporter);

        this.reporter = reporter;
    }

    @Override
    public void execute() {
        reporter.notifyListener();
    }
}
