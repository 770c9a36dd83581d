/*
 * Forwards each selection change in the workspace list to the select window's refreshList, so
 * rename and delete follow the selection.
 */
package CVS.workspace;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WorkspaceSelectionListener2 implements ListSelectionListener{
	final WorkspaceSelectWindow owner;

	WorkspaceSelectionListener2(WorkspaceSelectWindow owner){
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e){
		owner.refreshList();
	}
}
