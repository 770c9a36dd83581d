package CVS.ui.options;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Notifies all registered {@link PcrListener listeners} about
 * change in PCR or change in table content.
 */
class RefreshTask2 extends ScheduledTask {

	/** original PCR that created this task */
	final PutCallRatio owner;
	
	/**
	 * Runs notifyListeners of owner each time the timer fires the task.
	 */
	RefreshTask2(PutCallRatio owner) {
		Objects.requireNonNull(owner);
		
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.notifyListeners();
	}

}
