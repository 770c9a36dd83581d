/*
 * Task queued by finishReload that swaps the pane's contents for its loading area.
 */
package CVS.chainpanel;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowLoadingTask extends RunnableTask {

    final ContractsPane pane;

    ShowLoadingTask(final ContractsPane pane) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    protected void execute() {
        pane.showLoadingArea();
    }
}
