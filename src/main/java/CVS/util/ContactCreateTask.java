/*
 * Task that, when run from the workspaces context, makes sure the current user's chat contact
 * exists.
 */
package CVS.util;

import java.util.Objects;

class ContactCreateTask extends RunnableTask {

	final LiveChatInvoker owner;

	ContactCreateTask(LiveChatInvoker owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute() {
		owner.ensureContact();
	}

}
