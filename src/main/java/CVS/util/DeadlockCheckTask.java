/*
 * Monitor task that, when executed, runs its detector's checkDeadlock; a null detector is rejected
 * at construction.
 */
package CVS.util;

import java.util.Objects;

class DeadlockCheckTask extends MonitorTask {

    final DeadlockDetector detector;

    DeadlockCheckTask(DeadlockDetector deadlockDetector) {
        super();
        Objects.requireNonNull(deadlockDetector);
        detector = deadlockDetector;
    }

    @Override
    public void execute() {
        detector.checkDeadlock();
    }
}
