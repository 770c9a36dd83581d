/*
 * Queued task that calls releaseOperator on the given panel when its context executes it.
 */
package CVS.paper.enlt;

import CVS.util.RunnableTask;

class ReleaseOperatorAction extends RunnableTask {
	
	// Instance attributes
	final EnltTestPanel panel;
	
	ReleaseOperatorAction(EnltTestPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.releaseOperator();
	}
}
