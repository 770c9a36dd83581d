/*
 * Scheduled by the content pane's release on the application's default context, it releases each
 * of the pane's three recap contents that exists and clears its field. All three share one try, so
 * a failure is reported and the contents after it stay unreleased.
 */
package CVS.trades.recap;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class ModelReleaseTask extends RunnableTask {

    final ContentPane owner;

    ModelReleaseTask(ContentPane owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        try {
            if (owner.currentContent != null) {
                owner.currentContent.release();
                owner.currentContent = null;
            }
            if (owner.olderContent != null) {
                owner.olderContent.release();
                owner.olderContent = null;
            }
            if (owner.previousContent != null) {
                owner.previousContent.release();
                owner.previousContent = null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Model - release() - ");
        }
    }
}
