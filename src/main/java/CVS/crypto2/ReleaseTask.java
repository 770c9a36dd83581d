/*
 * Runs on the timer set up by AesEnginePool, and each time lets the pool drop its engine if
 * nothing holds it.
 */
package CVS.crypto2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ReleaseTask extends ScheduledTask {
    final AesEnginePool pool;

    ReleaseTask(AesEnginePool pool) {
        Objects.requireNonNull(pool);

        this.pool = pool;
    }

    @Override
    public void execute() {
        pool.releaseIfUnused();
    }
}
