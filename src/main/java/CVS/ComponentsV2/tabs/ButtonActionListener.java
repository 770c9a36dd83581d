/*
 * Routes button clicks in the tab selection window by action command. Each of the four fixed
 * command strings calls one TabSelectWindow method, and any other command is ignored. The window
 * reference must be non-null.
 */
package CVS.ComponentsV2.tabs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ButtonActionListener implements ActionListener {


	final TabSelectWindow tabWindow;

	ButtonActionListener(final TabSelectWindow tabSelectWindow) {
	
		tabWindow = Objects.requireNonNull( tabSelectWindow );
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		
		String command = actionEvent.getActionCommand();

		if (command.equals("Close Dialog")) {
			tabWindow.closeDialog();
		} else if (command.equals("Activate Workspace")){
			tabWindow.activateSelectedTab();
		} else if (command.equals("Rename Workspace")){
			tabWindow.renameSelectedTab();
		} else if (command.equals("Delete Workspace")){
			tabWindow.deleteSelectedTabs();
		}
	}
}
