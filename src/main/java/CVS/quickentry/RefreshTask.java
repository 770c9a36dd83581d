/*
 * Runs later for AncestorHandler: it moves the popup back under its field, then raises it.
 */
package CVS.quickentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {
	
	final AncestorHandler owner;
	
	RefreshTask(AncestorHandler owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		this.owner.owner.updateBounds();
		this.owner.owner.toFront();
	}	
	
}
