package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link PositionAtIndexRequest#processPositionAtIndex} with the function's arguments on its request context. */
class PositionAtIndexTask extends RunnableTask {

	/** owner - the function */
	final PositionAtIndexRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	PositionAtIndexTask(final PositionAtIndexRequest owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.processPositionAtIndex(this.arguments);
	}

}
