/*
 * When run, calls waitForAccount on the owning task's owner, passing the account id, callback,
 * label, flag and font that task holds.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

/**
 * Performs a WaitForAccountTask at a later time.
 */
class DeferredUpdateTask extends RunnableTask {

	final WaitForAccountTask owner;

	DeferredUpdateTask( WaitForAccountTask owner ) {
        super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.owner.waitForAccount( owner.accountId, owner.callback, owner.label, owner.flag, owner.font );
	}
}
