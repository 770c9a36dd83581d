/*
 * Runs the owner's buildLayout as WaitingThread work, passing the wait target and wait text to the
 * superclass; the owner must be non-null.
 */
package CVS.orderentry;

import CVS.ComponentsV2.state.WaitingThread;

import java.awt.Component;
import java.util.Objects;

class MoveAccountsTask extends WaitingThread {

	final AccountTransferList owner;

	MoveAccountsTask(AccountTransferList owner, Component waitTarget, String wait) {
		super(waitTarget, wait);
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void doWork() {
		owner.buildLayout();
	}
}
