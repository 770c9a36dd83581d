package CVS.workspace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActiveMenuPointListener implements ActionListener {
	final int x;
	final int y;
	final WorkspacesFrame frame;
	
	ActiveMenuPointListener(WorkspacesFrame frame, int x, int y) {
		this.x = x;
		this.y = y;
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The main toolbar is moved onto the active frame's toolbar bounds only when (x, y) lies
		// outside them; without an active frame nothing happens.
		WorkspaceDesktop desktop = frame.workspacesPane.getActiveDesktop();
		ContentFrame active = desktop == null ? null : desktop.getSelectedContentFrame();
		if (active == null || active.getContentMenu() == null) {
			return;
		}
		if (!active.getContentMenu().contains(new Point(x, y))) {
			frame.mainToolsBar.setBounds(active.getContentMenu().getBounds());
		}
	}

}
