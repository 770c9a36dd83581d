/*
 * A tab-selection window that lists the workspaces of a WorkspacesPane. It attaches a tab listener
 * and a list-selection listener when built, and updates rename and delete availability as the
 * selection moves. Activate, close and rename requests go to the owning pane. release detaches
 * both listeners and drops its references before the superclass release.
 */
package CVS.workspace;

import CVS.ComponentsV2.tabs.TabSelectWindow;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import javax.swing.JList;

public class WorkspaceSelectWindow extends TabSelectWindow
{
	private WorkspacesPane owner;
	private JList workspaceList;
	private WorkspaceTabListener tabListener;
	private WorkspaceSelectionListener2 selectionListener;
	
	public WorkspaceSelectWindow(WorkspacesPane owner)
	{
		super(owner);
		
		try
		{
			this.owner = owner;
			
			setTitle(Messages.getMessage("General","Workspaces"));
			workspaceList = getTabList();
			
			tabListener = new WorkspaceTabListener(this);
			addListener(tabListener);
			
			selectionListener = new WorkspaceSelectionListener2(this);
			// Each selection change calls refreshList, so the rename and delete controls follow
			// the selected workspace.
			workspaceList.getSelectionModel().addListSelectionListener(selectionListener);
		}
		catch(Exception ex)
		{
			ErrorReporter.report(ex, getClass(), "Exception at creating WorkspaceTabSelectWindow");
		}
	}

	@Override
	public void release()
	{
		if (canClose())
		{
			return;
		}
		
		try
		{
			removeListener(tabListener);
			tabListener = null;
			
			workspaceList.getSelectionModel().removeListSelectionListener(selectionListener);
			selectionListener = null;
			workspaceList = null;
			
			owner = null;			
		}
		catch(Exception ex)
		{
			ErrorReporter.report(ex, getClass(), "Exception at release");
		}
		
		super.release();
	}
	
	final void refreshList()
	{
		try
		{
			// owner is null after release, so a selection event that arrives later changes
			// nothing.
			if (owner != null)
			{
				WorkspaceDesktop workspaceAtIdx = owner.getWorkspaceAt(workspaceList.getSelectedIndex());
				if (workspaceAtIdx != null)
				{
					// Online workspaces cannot be renamed from this window.
					this.setRenameEnabled(!workspaceAtIdx.isOnline());
					
					// Quote monitor and WorkspaceDesktop2 workspaces cannot be deleted here; every
					// other kind can.
					if (workspaceAtIdx instanceof QuoteMonitorWindow || workspaceAtIdx instanceof WorkspaceDesktop2) 
					{
						setDeleteEnabled(false);
					}
					else
					{
						setDeleteEnabled(true);
					}
				}
			}
		}
		catch(Exception ex)
		{
            ErrorReporter.report(ex, getClass());
		}
	}
	
	final void activateTab(int index)
	{
		owner.onTabSelected(index);				
	}

	final boolean closeTabs(int[] idx)
	{
		return owner.removeWorkspaces(idx, Messages.getMessage("General","delete_workspaces_confirmation"));	
	}
	
	final boolean canCloseWorkspace(int idx)
	{
		return owner.renameWorkspaceAt(idx);
	}
}
