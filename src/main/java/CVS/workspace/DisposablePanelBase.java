/*
 * When executed, this task stops the frame's requery of the order entry server.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class DisposablePanelBase extends RunnableTask {

	final WorkspacesFrame frame;

	DisposablePanelBase(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.stopRequeryOrderEntryServer();
		
	}

}
