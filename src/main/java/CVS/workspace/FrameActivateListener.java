/*
 * Activates the frame in the active workspace whose title matches the clicked item's text, which
 * Swing uses as the action command.
 */
package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameActivateListener implements ActionListener{
	final WorkspaceTabMenu menu;

	FrameActivateListener(WorkspaceTabMenu menu){
		this.menu = menu;
	}

	@Override
	public void actionPerformed(ActionEvent e){
		WorkspaceDesktop activeWorkspace = menu.workspaces.getActiveWorkspace();
		activeWorkspace.activateFrameByTitle(e.getActionCommand());
	}
}
