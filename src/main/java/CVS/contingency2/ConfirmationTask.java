/*
 * Wraps InteractiveConfirmation.showDialog as a RunnableTask so it can be run on the Swing event
 * thread.
 */
package CVS.contingency2;

import CVS.util.RunnableTask;

class ConfirmationTask extends RunnableTask {

	final InteractiveConfirmation owner;
	
	ConfirmationTask (InteractiveConfirmation owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.showDialog();
	}
}
