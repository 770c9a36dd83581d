package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link PositionDetails#processArguments} with the function's arguments on its request context. */
class ProcessArgumentsTask extends RunnableTask {

	/** owner - the function */
	final PositionDetails owner;

	/** the arguments of the function */
	final String[] arguments;

	ProcessArgumentsTask(final PositionDetails owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.processArguments(this.arguments);
	}

}
