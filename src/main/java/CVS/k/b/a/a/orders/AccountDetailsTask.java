package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link AccountDetailsRequest#runRequest} with the function's arguments on its request context. */
class AccountDetailsTask extends RunnableTask {

	/** owner - the function */
	final AccountDetailsRequest owner;

	/** the arguments of the function */
	final String[] arguments;

	AccountDetailsTask(final AccountDetailsRequest owner, final String[] arguments) {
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
