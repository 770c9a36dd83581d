package CVS.extension;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * An event that triggers close from the EDT
 */
class CloseTask extends RunnableTask {

    /**
     * The panel reference
     */
    final ExtensionPanel2 panel;

    CloseTask(final ExtensionPanel2 panel) {
        super();
        // Checked here, so a null panel fails at the call site rather than when the task runs.
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {
        this.panel.destroy();
    }
}
