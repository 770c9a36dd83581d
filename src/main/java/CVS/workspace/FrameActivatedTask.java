package CVS.workspace;

import CVS.ComponentsV2.ToolsBar;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the toolbar of the frame that became active in the selected workspace next to the main
 * toolbar, in place of the previous frame's toolbar (MenuResetAction takes it away again).
 */
class FrameActivatedTask extends RunnableTask {

    final WorkspacesFrame owner;
    final ContentFrame page;

    FrameActivatedTask(WorkspacesFrame owner, ContentFrame page) {
        this.owner = Objects.requireNonNull(owner);
        this.page = page;
    }

    @Override
    protected void execute() {
        synchronized (owner.lock) {
            // Frames of a workspace that is not the selected one are not shown here.
            if (page != null && page.getDesktopPane() != owner.workspacesPane.getActiveDesktop())
                return;
            if (page == owner.activeContentFrame)
                return;

            if (owner.selectedFrameTools != null)
                owner.mainToolbarPanel.removeColumn(owner.selectedFrameTools);
            if (owner.activeContentFrame != null)
                owner.activeContentFrame.detachContentListener();
            owner.selectedFrameTools = null;
            owner.activeContentFrame = null;

            if (page != null) {
                ToolsBar tools = page.getContentMenu();
                if (tools != null)
                    owner.mainToolbarPanel.addColumn(tools);
                owner.selectedFrameTools = tools;
                owner.activeContentFrame = page;
                page.attachContentListener();
            }

            owner.mainToolbarPanel.requestLayout();
            owner.updateWorkspaceActions();
            owner.refreshWorkspace();
        }
    }
}
