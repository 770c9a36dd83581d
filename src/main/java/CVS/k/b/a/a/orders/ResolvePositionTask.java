package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** See {@link PositionDetails#resolvePosition()}. */
class ResolvePositionTask extends RunnableTask {
	
	/** owner details - the function */
	final PositionDetails owner; 

	/**
	 * Constructs the task.
	 * @param owner the position details function
	 */
	ResolvePositionTask(final PositionDetails owner) {
		super();
		// A null owner fails here, when the task is created, not later on the context thread.
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	@Override
	public void execute() {
		this.owner.resolvePosition();
	}

}
