/*
 * When executed, this task turns the frame's legs display on.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class ComparisonType extends RunnableTask {

	final WorkspacesFrame frame;

	ComparisonType(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.toggleLegsDisplayOn();
		
	}

}
