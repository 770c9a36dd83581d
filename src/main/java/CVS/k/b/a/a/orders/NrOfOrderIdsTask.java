package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link NrOfOrderIdsRequest#processNrOfOrders} with the function's arguments on its request context. */
class NrOfOrderIdsTask extends RunnableTask {

	/** owner - the function */
	final NrOfOrderIdsRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	NrOfOrderIdsTask(final NrOfOrderIdsRequest owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.processNrOfOrders(this.arguments);
	}

}
