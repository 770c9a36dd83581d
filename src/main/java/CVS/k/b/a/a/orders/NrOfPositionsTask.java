package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link NrOfPositionsRequest#processNrOfPositions} with the function's arguments on its request context. */
class NrOfPositionsTask extends RunnableTask {

	/** owner - the function */
	final NrOfPositionsRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	NrOfPositionsTask(final NrOfPositionsRequest owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.processNrOfPositions(this.arguments);
	}

}
