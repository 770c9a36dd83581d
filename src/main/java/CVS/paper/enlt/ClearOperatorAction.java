/*
 * Queued task that calls clearOperator on the given panel when its context executes it.
 */
package CVS.paper.enlt;

import CVS.util.RunnableTask;

class ClearOperatorAction extends RunnableTask {
	
	// Instance attributes
	final EnltTestPanel panel;
	
	ClearOperatorAction(EnltTestPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.clearOperator();
	}
}
