/*
 * Opens the video help topic named by the received command, under "Main".
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.VideoHelp;

class LogActionListener implements StringActionListener {

	LogActionListener(WorkspacesFrame frame) {
	}

	@Override
	public void actionPerformed(String command) {
		VideoHelp.showTopic("Main", command);
		
	}

}
