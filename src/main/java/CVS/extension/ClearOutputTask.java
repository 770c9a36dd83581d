package CVS.extension;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Event for clearing the output
 */
class ClearOutputTask extends RunnableTask {

    /**
     * The output panel reference
     */
    final OutputPanel panel;

    ClearOutputTask(final OutputPanel panel) {

        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {

        // Clears the pane directly instead of calling OutputPanel.clear, which would check the
        // thread again.
        this.panel.output.clear();
    }
}
