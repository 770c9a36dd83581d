package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link CancelAllOrdersRequest#runRequest} with the function's arguments on its request context. */
class CancelAllOrdersTask extends RunnableTask {

	/** owner - the function */
	final CancelAllOrdersRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	CancelAllOrdersTask(final CancelAllOrdersRequest owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.runRequest(this.arguments);
	}

}
