package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class MenuResetAction extends RunnableTask
{
    final ContentFrame dialog;
    final WorkspacesFrame owner;

    MenuResetAction(WorkspacesFrame s, ContentFrame d)
    {
        dialog = d;
        Objects.requireNonNull(s);
        owner = s;
    }

    @Override
    public void execute()
    {
        synchronized (owner.lock)
        {
            // If another frame became active after this task was queued, the reset is skipped.
            if (dialog != owner.activeContentFrame)
                return;
            if (dialog != null)
            {
                if (owner.selectedFrameTools != null)
                    owner.mainToolbarPanel.removeColumn(owner.selectedFrameTools);

                dialog.detachContentListener();
            }

            // Reached even when both are null, so the toolbar, actions and title are still
            // refreshed.
            owner.selectedFrameTools = null;
            owner.activeContentFrame = null;

            owner.mainToolbarPanel.requestLayout();
            owner.updateWorkspaceActions();
            owner.refreshWorkspace();
            owner.updateTitle();
        }
    }
}
