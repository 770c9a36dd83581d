/*
 * Task that refreshes status info, restores the saved bounds and then shows the owner window.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowWindowAction extends RunnableTask
{
    final WorkspacesFrame owner;

    ShowWindowAction(WorkspacesFrame s)
    {
        Objects.requireNonNull(s);
        owner = s;
    }

    @Override
    public void execute()
    {
        owner.statusBarController.setWorkspacesInfo(owner.workspacesPane.getStatusInfo());
        // Bounds are restored before setVisible so the window appears at its restored size.
        owner.minSizeManager.restoreBounds();
        owner.setVisible(true);
    }
}
