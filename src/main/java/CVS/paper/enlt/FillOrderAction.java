/*
 * Queued task that calls fillOrder on the given panel when its context executes it.
 */
package CVS.paper.enlt;

import CVS.util.RunnableTask;

class FillOrderAction extends RunnableTask {
	
	// Instance attributes
	final EnltTestPanel panel;
	
	FillOrderAction(EnltTestPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.fillOrder();
	}
}
