/*
 * When executed, this task turns the frame's offset-all-positions option off.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class TradeSort extends RunnableTask {

	final WorkspacesFrame frame;

	TradeSort(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	protected void execute() {
		frame.offsetAllPositionsOff();
		
	}

}
