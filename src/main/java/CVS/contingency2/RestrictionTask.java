/*
 * Wraps InteractiveRestriction.showDialog as a RunnableTask so it can run on the Swing event
 * thread.
 */
package CVS.contingency2;

import CVS.util.RunnableTask;

class RestrictionTask extends RunnableTask {

	final InteractiveRestriction owner;
	
	RestrictionTask (InteractiveRestriction owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.showDialog();
	}
}
