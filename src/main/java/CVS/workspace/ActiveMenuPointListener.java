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
		// The toolbar shows at the active frame's bounds only when (x, y) lies outside that frame.
		// It hides when there is no frame or the point is inside.
		if (frame.workspacesPanel.getActiveView().getFrame() == null) {
			frame.mainToolBar.hide();
		} else if (!frame.workspacesPanel.getActiveView().getFrame().getBounds().contains(new Point(x, y))) {
			frame.mainToolBar.showAt(frame.workspacesPanel.getActiveView().getFrame().getBounds());
		} else  {
			frame.mainToolBar.hide();
		}
	}

}
