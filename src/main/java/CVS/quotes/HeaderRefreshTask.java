/*
 * Performs a queued header refresh: it clears the panel's pending flag first, so later column
 * changes can queue again, and then recomputes the label widths.
 */
package CVS.quotes;

import java.util.Objects;

import CVS.util.RunnableTask;

class HeaderRefreshTask extends RunnableTask {

    final DerivativesHeaderPanel panel;

    HeaderRefreshTask(DerivativesHeaderPanel panel) {
        super();

        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    /**
     * Executes the pending task.
     */
    @Override
    public void execute() {
        panel.refreshPending = false;
        panel.updateLabelWidths();
    }
}
