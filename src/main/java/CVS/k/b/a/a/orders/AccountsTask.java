package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link AccountsRequest#runRequest} with the function's arguments on its request context. */
class AccountsTask extends RunnableTask {

	/** owner - the function */
	final AccountsRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	AccountsTask(final AccountsRequest owner, final String[] arguments) {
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
