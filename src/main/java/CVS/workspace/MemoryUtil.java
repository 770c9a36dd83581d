/*
 * When executed, this task cancels all of the frame's working orders.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class MemoryUtil extends RunnableTask {

	final WorkspacesFrame frame;

	MemoryUtil(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.cancelAllWorkingOrders();
		
	}

}
