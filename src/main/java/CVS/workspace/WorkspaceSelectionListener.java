package CVS.workspace;

import java.util.Objects;

import CVS.ComponentsV2.SelectionListener;
import CVS.ComponentsV2.ToolsBar;
import CVS.collections.ObjectListView;

/**
 * When a tool bar is selected, rebuilds the tool bar of every pane in the owner's host whose model
 * key matches the bar's key. For an external workspace window, any selection refreshes that
 * window's whole toolbar.
 */
class WorkspaceSelectionListener implements SelectionListener
{
   WorkspaceSelectionListener( AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
      this.workspace = null;
   }

   WorkspaceSelectionListener(ExternalWorkspace owner)
   {
      Objects.requireNonNull(owner);

      this.workspace = owner;
      this.owner = null;
   }

   @Override
   public void onSelect(ToolsBar context)
   {
      if (workspace != null)
      {
         // Any selection refreshes the whole toolbar, whichever entry was chosen.
         workspace.refreshToolbar();
         return;
      }

      ObjectListView panes = owner.frameHost.getWorkspaceInfo();

      for(int i=0;i<panes.size();i++)
      {
         // Every pane in the host must be an AbstractContentPane, or this cast throws.
         AbstractContentPane tempPane = (AbstractContentPane)panes.get(i);

         ToolsBar tempBar = context;

         if(tempPane.getToolBarModel().getKey().equals(tempBar.getKey()))
         {
            if(tempPane.actionModel != null)
            {
               tempPane.actionModel.reloadActions();
            }

            tempPane.populateToolBar(tempPane.getToolBarModel());
         }
      }
   }

   final AbstractContentPane owner;

   final ExternalWorkspace workspace;
}
