/*
 * Switches the pane to the workspace named by the clicked item's text. A name that is not found,
 * giving an index below zero, is ignored.
 */
package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WorkspaceSwitchListener implements ActionListener{
	final WorkspaceTabMenu menu;

	WorkspaceSwitchListener(WorkspaceTabMenu menu){
		this.menu = menu;
	}

	@Override
	public void actionPerformed(ActionEvent e){
		int index = menu.workspaces.indexOfWorkspaceName(e.getActionCommand());
		if (index >= 0) menu.workspaces.selectTabIndex(index);
	}
}
