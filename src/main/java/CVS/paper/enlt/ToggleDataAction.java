/*
 * Queued task that calls toggleMonitorData on the given panel when its context executes it.
 */
package CVS.paper.enlt;

import CVS.util.RunnableTask;

class ToggleDataAction extends RunnableTask {
	
	// Instance attributes
	final EnltTestPanel panel;
	
	ToggleDataAction(EnltTestPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.toggleMonitorData();
	}
}
