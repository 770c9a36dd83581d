/*
 * Queued task that removes the given entries from the manager's list, signals listeners that data
 * changed, then rewrites the saved history file.
 */
package CVS.uds.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class RemoveEntriesTask extends RunnableTask {

	private CVS.collections.ObjectListView legs;
	final UdsManager manager;
	

	public RemoveEntriesTask (UdsManager manager, CVS.collections.ObjectListView legs) {
		super ();
		Objects.requireNonNull(manager);
		this.manager = manager;
		this.legs = legs;
	}
	
	
	@Override
	public void execute() {
			manager.entries.removeAllIdentity (legs);
    		manager.notifyChanged (legs);
			manager.saveHistory ();
	}
}
