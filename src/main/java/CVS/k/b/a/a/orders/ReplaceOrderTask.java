package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link ReplaceOrderRequest#replaceOrder} with the function's arguments on its request context. */
class ReplaceOrderTask extends RunnableTask {

	/** owner - the function */
	final ReplaceOrderRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	ReplaceOrderTask(final ReplaceOrderRequest owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.replaceOrder(this.arguments);
	}

}
