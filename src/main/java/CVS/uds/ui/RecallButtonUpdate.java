/*
 * Carries a UdsEntry captured when the update was scheduled to NewLegPane.updateRecall, so the
 * button shows that entry even if the selection changes before the task runs. A null entry is
 * allowed and disables the button.
 */
package CVS.uds.ui;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class RecallButtonUpdate extends RunnableTask {
    final UdsEntry strategy;
    final NewLegPane view;
    
    RecallButtonUpdate(NewLegPane view,UdsEntry strategy) {
        this.strategy = strategy;
        Objects.requireNonNull(view);
        this.view = view;
    }
    
    @Override
    protected void execute() {
        try {
            view.updateRecall(strategy);
        }
        catch (Throwable ex) {
            // Errors are reported rather than thrown out of the queued task.
            ErrorReporter.report(ex,getClass(),"UDSNewLegPane.updateRecallButton().new CVSRunnable() {...}.execute() - ");
        }
    }
}
