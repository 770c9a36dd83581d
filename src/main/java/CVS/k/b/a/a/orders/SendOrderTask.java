package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link SendOrderRequest#placeOrder} with the function's arguments on its request context. */
class SendOrderTask extends RunnableTask {

	/** owner - the function */
	final SendOrderRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	SendOrderTask(final SendOrderRequest owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.placeOrder(this.arguments);
	}

}
