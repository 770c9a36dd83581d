package CVS.orderentry;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * DeferredRefresh runs {@link AccountsComboBox#fireEnter()} as the work of a named
 * worker thread.
 */
class DeferredRefresh extends WorkerThread {
	final AccountsComboBox owner;

	/**
	 * The name goes to WorkerThread; the owner must not be null.
	 */
	DeferredRefresh(AccountsComboBox owner, String name) {
		super(name);

		Objects.requireNonNull(owner);

		this.owner = owner;
	}

	/**
	 * @see AccountsComboBox#fireEnter()
	 */
	@Override
	public void doWork() {
		owner.fireEnter();
	}
}
