package CVS.scalein;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Refreshes the quick-setup pane after a rebuild, once the queued task runs on the event thread.
 */
class QuickSetupRefreshTask extends RunnableTask {

    final ScaleInIcebergDialog dialog;

    /**
     * Constructs a QuickSetupRefreshTask object.
     *
     * @param dialog scale-in dialog window
     */
    QuickSetupRefreshTask(ScaleInIcebergDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }

    /**
     * Runs the task.
     */
    @Override
    protected void execute() {
        this.dialog.refreshQuickSetup();
    }
}
