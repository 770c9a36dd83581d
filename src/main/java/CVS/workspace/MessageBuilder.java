/*
 * When executed, this task offsets all of the frame's positions.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class MessageBuilder extends RunnableTask {

	final WorkspacesFrame frame;

	MessageBuilder(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.offsetAllPositions();
		
	}

}
