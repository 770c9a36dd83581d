package CVS.quotes;

import java.util.Objects;

/**
 * Request handler for stopping the selected data source.
 */
class StopAction extends CVS.util.RunnableTask {
    final AlternativeDataPanel panel;

    /**
     * Construct stop action.
     */
    StopAction(AlternativeDataPanel n) {

        super();

        Objects.requireNonNull(n);
        panel = n;
    }

    /**
     * Stops the selected data source.
     */
    @Override
    public void execute() {
        // The source is read when the task runs, so it stops whatever the panel has selected at
        // that moment.
        panel.selectedSource.markDirty();
    }
}
