/*
 * Deferred task that rebuilds a LegsPane's layout when it runs; LegsPane schedules it after
 * swapping legs during a drag.
 */
package CVS.uds.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class LegReorderTask extends RunnableTask {

    final LegsPane view;
    
    LegReorderTask(LegsPane view) {
        Objects.requireNonNull(view);
        this.view = view;
    }
    
    @Override
    protected void execute() {
        view.rebuild();
    }
}
