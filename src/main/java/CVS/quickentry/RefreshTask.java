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
	public void runTask() {
		this.owner.owner.updateBounds();
		this.owner.owner.toFront();
	}	
	
}
