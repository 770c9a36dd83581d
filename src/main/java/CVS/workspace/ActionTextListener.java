package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

class ActionTextListener implements StringActionListener {
	
	final WorkspacesFrame frame;
	
	ActionTextListener(WorkspacesFrame frame) {
		this.frame=frame;
	}
	
	@Override
	public void actionPerformed(String command) {
		  // Stores the command for LogTextListener, which reads lastStatus later.
		  frame.showVideoHelp=true;
		  frame.lastStatus=command;
		  
	}

}
