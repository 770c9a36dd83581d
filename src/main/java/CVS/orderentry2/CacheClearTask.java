/*
 * Runnable task that, when executed, calls refreshPitOffsets on the non-null PositionsManager it
 * was built with.
 */
package CVS.orderentry2;

import CVS.util.RunnableTask;

import java.util.Objects;

class CacheClearTask extends RunnableTask {
    final PositionsManager manager;

    CacheClearTask(PositionsManager manager2) {
        Objects.requireNonNull(manager2);
        this.manager = manager2;
    }

    @Override
    protected void execute() {
        this.manager.refreshPitOffsets();
    }
}
