/*
 * Task run for the workspaces pane that brings an external workspace forward by displaying it and
 * then signalling a foreground change.
 */
package CVS.workspace;

import java.awt.GraphicsConfiguration;
import java.util.Objects;

/**
 * Runnable that moves the given external workspace to the foreground.
 * 
 */
class FrameForegroundTask extends CVS.util.RunnableTask
{
    FrameForegroundTask(WorkspacesPane parent, ExternalWorkspace workspace)
    {
        super();
        this.workspace = workspace;
        // The pane is checked for null but not stored.
        Objects.requireNonNull(parent);
    }

    /**
     * Calls showOnDevice with a null graphics configuration first, then handleChange with
     * ColorTarget.FORE on the same workspace.
     */
    @Override
    public void execute()
    {
        this.workspace.showOnDevice((GraphicsConfiguration)null);
        this.workspace.handleChange(ColorTarget.FORE);
    }

    final ExternalWorkspace workspace;
}
