/*
 * Deferred task that calls applySettings on its table; applySettings schedules it when called off
 * the event thread.
 */
package CVS.deviations.table;

import CVS.util.RunnableTask;

import java.util.Objects;

class OrderTableSetupTask extends RunnableTask {
     final OrderTable owner;

    OrderTableSetupTask(final OrderTable owner){
        Objects.requireNonNull(owner);
        this.owner =owner;

    }


    @Override
    protected void execute() {
        owner.applySettings();
    }


}
