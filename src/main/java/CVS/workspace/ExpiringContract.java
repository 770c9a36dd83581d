/*
 * When executed, this task refreshes the frame's title.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class ExpiringContract extends RunnableTask {

	final WorkspacesFrame frame;

	ExpiringContract(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.updateTitle();
		
	}

}
