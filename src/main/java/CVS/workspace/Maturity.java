/*
 * When executed, this task requeries the frame's order entry server.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class Maturity extends RunnableTask {

	final WorkspacesFrame frame;

	Maturity(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.requeryOrderEntryServer();
		
	}

}
