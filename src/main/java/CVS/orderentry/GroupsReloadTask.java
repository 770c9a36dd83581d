package CVS.orderentry;

import CVS.util.RunnableTask;

/**
 * Reloads the groups of the account groups window from the group model.
 */
class GroupsReloadTask extends RunnableTask {

	final AccountGroupsPanel owner;

	GroupsReloadTask(AccountGroupsPanel owner) {
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.refreshGroups(true);
	}
}
