package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link PlaceOrderRequest#placeOrder} with the function's arguments on its request context. */
class PlaceOrderTask extends RunnableTask {

	/** owner - the function */
	final PlaceOrderRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	PlaceOrderTask(final PlaceOrderRequest owner, final String[] arguments) {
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
