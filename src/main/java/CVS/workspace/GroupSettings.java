/*
 * When executed, this task turns the frame's legs display off.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class GroupSettings extends RunnableTask {

	final WorkspacesFrame frame;

	GroupSettings(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.toggleLegsDisplayOff();
		
	}

}
