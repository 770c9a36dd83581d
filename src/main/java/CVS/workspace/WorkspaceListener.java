package CVS.workspace;

import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Keeps the main window in step with its workspaces pane: the workspaces combo and the workspace
 * actions follow opened, closed, renamed and saved workspaces, and the main toolbar shows the
 * toolbar of the frame that is active in the selected workspace.
 */
class WorkspaceListener implements WorkspaceObserver {

    final WorkspacesFrame frame;

    WorkspaceListener(WorkspacesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    /** The pane fires this when a workspace is opened or becomes the selected one; the status bar
     * follows the selected workspace and its frame count here and in refresh. */
    @Override
    public void onOpen(WorkspaceKey id) {
        try {
            frame.refreshWorkspacesCombo();
            if (id != null)
                frame.onWorkspaceSelected(id);
            frame.refreshWorkspace();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "workspace selected");
        }
    }

    @Override
    public void onClose(WorkspaceKey id) {
        refresh();
    }

    @Override
    public void onSave(WorkspaceKey id) {
        refresh();
    }

    @Override
    public void onRename(WorkspaceKey id) {
        refresh();
    }

    @Override
    public void onFrameChanged(WorkspaceKey id, ContentFrame report) {
        if (report != null)
            frame.onFrameActivated(report);
        else
            frame.onFrameDeactivated(frame.activeContentFrame);
    }

    @Override
    public void onRefresh() {
        refresh();
        frame.updateArrangeIcon();
    }

    private void refresh() {
        try {
            frame.refreshWorkspacesCombo();
            frame.updateWorkspaceActions();
            frame.refreshWorkspace();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "workspaces changed");
        }
    }
}
