/*
 * Requests keyboard focus on the stored component when the task runs; errors are reported.
 */
package CVS.util;

import java.awt.Component;

class FocusRequestTask extends RunnableTask {

	final Component component;
	
	FocusRequestTask(Component component) {
		this.component = component;
	}
	
	@Override
	public void execute() {
		component.requestFocus();
	}
}
