package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link OrderIdAtIndexRequest#processOrderAtIndex} with the function's arguments on its request context. */
class OrderIdAtIndexTask extends RunnableTask {

	/** owner - the function */
	final OrderIdAtIndexRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	OrderIdAtIndexTask(final OrderIdAtIndexRequest owner, final String[] arguments) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.arguments = arguments;
	}

	@Override
	public void execute() {
		this.owner.processOrderAtIndex(this.arguments);
	}

}
