/*
 * Timer task whose run simply defers to performReload, where the pending flag decides whether
 * anything happens.
 */
package CVS.trades.recap;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ReloadTask extends ScheduledTask {
    final ReloadScheduler owner;

    ReloadTask(ReloadScheduler owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.performReload();
    }
}
