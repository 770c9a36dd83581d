package CVS.workspace;

import CVS.ComponentsV2.tabs.TabListener;

import java.util.Objects;

/**
 * Carries out the choices made in the workspaces window (activate, delete, rename) on its
 * workspaces pane.
 */
class WorkspaceTabListener implements TabListener {

    final WorkspaceSelectWindow window;

    WorkspaceTabListener(WorkspaceSelectWindow window) {
        this.window = Objects.requireNonNull(window);
    }

    @Override
    public void activateTab(int index) {
        window.activateTab(index);
    }

    @Override
    public boolean closeTabs(int[] index) {
        return window.closeTabs(index);
    }

    @Override
    public boolean renameTab(int index) {
        return window.canCloseWorkspace(index);
    }
}
