package CVS.workspace;

import CVS.util.RunnableTask;

import java.awt.Component;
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
        synchronized (owner.menuMouseListener)
        {
            // If another content became active after this task was queued, the reset is skipped.
            if (dialog != owner.activeContent)
                return;
            if (dialog != null)
            {
                owner.mainToolBarHolder.removeMenu(owner.activeMenu);

                if (owner.addedMenuItems != null)
                {
                    int index;
                    // Each index is looked up again, because removals shift positions; items no
                    // longer in the bar are skipped.
                    for (int i = 0; i < owner.addedMenuItems.size(); i++)
                        if ((index = owner.getJMenuBar().getComponentIndex((Component)owner.addedMenuItems.get(i))) != -1)
                            owner.getJMenuBar().remove(index);
                    owner.addedMenuItems.clear();
                }

                owner.getJMenuBar().updateUI();

                if (owner.activeContent != null)
                    owner.activeContent.detachContentListener();
            }

            // Reached even when both are null, so the menu state and title are still refreshed.
            owner.menuManager.releaseMenu(owner.activeMenu);
            owner.addedMenuItems = null;
            owner.activeMenu = null;
            owner.activeContent = null;

            owner.updateWorkspaceMenuState();
            owner.refreshWorkspaceTitle();
        }
    }
}
