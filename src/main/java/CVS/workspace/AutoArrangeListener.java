/*
 * Handles the two auto-arrange menu choices for the active workspace. It switches the keep-ratio
 * mode and records the change as a single undoable step.
 */
package CVS.workspace;

import CVS.M.undo.AutoArrangeAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoArrangeListener implements ActionListener{
	final WorkspaceTabMenu menu;

	AutoArrangeListener(WorkspaceTabMenu menu){
		this.menu = menu;
	}

	@Override
	public void actionPerformed(ActionEvent e){
		WorkspaceDesktop activeWorkspace = menu.workspaces.getActiveWorkspace();
		// Snapshot taken before the switch, so the pair added at the end holds the state that undo
		// restores.
		AutoArrangeAction oldAction = new AutoArrangeAction(activeWorkspace);
		
		// Undo recording is blocked while the mode changes, and then the before and after
		// snapshots are added as one entry.
		UndoManager.ensureInstance().block();
		switch (e.getActionCommand())
		{
			case "Keep Aspect Ratio": 	activeWorkspace.enableKeepRatio(); 		break;
			case "Default Auto-Arrange":	activeWorkspace.disableKeepRatio();		break;
			default:													   			break;
		}
		UndoManager.ensureInstance().unblock();
		
		AutoArrangeAction newAction = new AutoArrangeAction(activeWorkspace);
		UndoManager.ensureInstance().addUndoable(oldAction, newAction);
	}
}
