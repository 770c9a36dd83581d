/*
 * Deferred task that rebuilds a LegsPane when run; setStrategy posts it so the new rows are laid
 * out on the event queue.
 */
package CVS.uds.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class PaneRebuildTask extends RunnableTask {
    final LegsPane view;
    
    PaneRebuildTask(LegsPane view) {
        Objects.requireNonNull(view);
        this.view = view;
    }
    
    @Override
    protected void execute() {
        view.rebuild();
    }
}
