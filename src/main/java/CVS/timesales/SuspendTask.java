/*
 * Task that TradesTableData.setMode submits for stock contracts in background mode; execute calls
 * the owner's suspend.
 */
package CVS.timesales;

import CVS.util.RunnableTask;

import java.util.Objects;

class SuspendTask extends RunnableTask {

    final TradesTableData owner;

    SuspendTask(TradesTableData t) {
        super();
        Objects.requireNonNull(t);
        owner = t;
    }

    @Override
    protected void execute() {
        owner.suspend();
    }
}
