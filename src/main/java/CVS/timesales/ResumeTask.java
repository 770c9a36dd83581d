/*
 * Task that TradesTableData.setMode submits when switching to foreground; execute calls the
 * owner's resume.
 */
package CVS.timesales;

import CVS.util.RunnableTask;

import java.util.Objects;

class ResumeTask extends RunnableTask {

    final TradesTableData owner;

    ResumeTask(TradesTableData t) {
        super();
        Objects.requireNonNull(t);
        owner = t;
    }

    @Override
    protected void execute() {
        owner.resume();
    }
}
