package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link CancelOrderRequest#processCancelOrder} with the function's arguments on its request context. */
class CancelOrderTask extends RunnableTask {

	/** owner - the function */
	final CancelOrderRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	CancelOrderTask(final CancelOrderRequest owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.processCancelOrder(this.arguments);
	}

}
