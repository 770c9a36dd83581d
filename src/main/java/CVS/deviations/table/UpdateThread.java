/*
 * Runs a worker thread that, every 200 ms until it is marked finished, asks its DeviationsUpdater2
 * to flush the queued deviations. Any throwable, including an interrupt during the sleep, is
 * reported and ends the loop, after which this thread runs no more passes.
 */
package CVS.deviations.table;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class UpdateThread extends WorkerThread {
    final DeviationsUpdater2 owner;

    public UpdateThread(DeviationsUpdater2 deviationsUpdater) {
        super("OPM - Deviations Update");
        Objects.requireNonNull(deviationsUpdater);
        this.owner = deviationsUpdater;
    }

    @Override
    public void markFinished() {
        super.markFinished();
    }

    @Override
    public void doWork() {
        // isFinished is checked only between passes, so after markFinished one more sleep and
        // update may still run.
        while (!this.isFinished()) {
            try {
                Thread.sleep(200L);
                this.owner.updateDeviations();
            } catch (Throwable throwable) {
                ErrorReporter.report(throwable, this.getClass(), "OPM - update deviations");
                return;
            }
        }

    }
}
