/*
 * Passes each menu action command to the frame's processAction and reports any error thrown.
 */
package CVS.workspace;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionListener implements ActionListener {
	
	private ActionEvent lastEvent; 
	private boolean running=false;
	final WorkspacesFrame frame;
	
	MenuActionListener(WorkspacesFrame frame) {
		this.frame=frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		try{
			// Drops any action that arrives while processAction is still running; the flag is
			// cleared after the try, so an exception does not leave it set.
			if(running)return;
			running=true;
			lastEvent=ev;
			String command=ev.getActionCommand();

			frame.processAction(command);
		}catch(Throwable t){
			ErrorReporter.report(t,this.getClass(),"processing menu action event");
			
		}
		running=false;
	}

	
}
