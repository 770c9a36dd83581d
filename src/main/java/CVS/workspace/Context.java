/*
 * When executed, this task turns the frame's cancel-all-working-orders option off.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class Context extends RunnableTask {

	final WorkspacesFrame frame;

	Context(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.cancelAllWorkingOrdersOff();
		
	}

}
