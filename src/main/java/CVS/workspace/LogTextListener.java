package CVS.workspace;

import CVS.VideoHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LogTextListener implements ActionListener {
	final WorkspacesFrame frame;

	LogTextListener(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Reads the command last stored by ActionTextListener. It is empty if none was stored.
		String command=frame.lastStatus;
	    VideoHelp.showTopic("Main", command);
	}

}
