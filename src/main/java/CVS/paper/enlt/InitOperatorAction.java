/*
 * Queued task that calls createOperator on the given panel when its context executes it.
 */
package CVS.paper.enlt;

import CVS.util.RunnableTask;

class InitOperatorAction extends RunnableTask {
	
	// Instance attributes
	final EnltTestPanel panel;
	
	InitOperatorAction(EnltTestPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.createOperator();
	}
}
