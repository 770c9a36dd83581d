/*
 * A deferred task that, when executed, makes the pane's grid rebuild its columns from the pane's
 * current snapshot settings.
 */
package CVS.snapshot;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshSettingsTask extends RunnableTask {

    final SnapshotPane pane;

    RefreshSettingsTask(SnapshotPane pane) {
        super();

        Objects.requireNonNull(pane);

        this.pane = pane;
    }


    @Override
    protected void execute() {
        pane.grid.refreshColumns(pane.settings5);
    }


}
