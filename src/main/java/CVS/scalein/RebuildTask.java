/*
 * Queued by the dialog's rebuildContent through invokeLater, so the quick-setup pane refreshes
 * after the rebuilt layout has been revalidated.
 */
package CVS.scalein;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildTask extends RunnableTask
{
    final ScaleInLimitDialog dialog;
    
    RebuildTask(final ScaleInLimitDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }
    
    @Override
    protected void execute() {
        this.dialog.refreshQuickSetup();
    }
}
