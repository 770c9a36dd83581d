/*
 * Task that copies the workspaces pane's status info into the status bar controller.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshAction extends RunnableTask
{
    final WorkspacesFrame owner;

    RefreshAction(WorkspacesFrame s)
    {
        Objects.requireNonNull(s);
        owner = s;
    }

    @Override
    public void execute()
    {
        owner.statusBarController.setWorkspacesInfo(owner.workspacesPane.getStatusInfo());
    }
}
