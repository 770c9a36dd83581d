/*
 * A waiting task that loads each given custom account group into the manager's order cache unless
 * it is already cached. It shows a loading message naming the group and trading mode. The groups
 * are copied at construction. Release frees the copy, and doWork stops at the next group once the
 * task is released.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.ComponentsV2.state.WaitingTask;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.EventReporter;
import CVS.i18n.Messages;

import java.util.Iterator;
import java.util.Objects;

class CustomGroupLoader extends WaitingTask {
	private ObjectList groups = new ObjectList();
	
	final Account manager;
	
	public CustomGroupLoader(Account manager, ObjectListView groups) {
		super(CVSApplication.getInstance().getWorkspacesFrame());
		Objects.requireNonNull(manager);
		this.manager = manager;
		
		if (groups != null)
			this.groups.addAll(groups);
	}

	@Override
	public void release() {
		// A second call returns at once, so the copy is released only once.
		if (isReleased())
			return;
		
		if (groups != null)
			groups.release();
		
		super.release();
	}

	@Override
	public void doWork() {
		for (Iterator iter = groups.iterator(); iter.hasNext();) {
			if (isReleased())
				return;
			
			AccountGroup2 group = (AccountGroup2)iter.next();
			if (!manager.orderCache.isCached(group)) {
				setMessage(Messages.getMessage("General", "loading_message") + " " + group + " (" + manager.tradingMode + ")...");
				manager.orderCache.load(group);
				EventReporter.report("Loading custom group " + group + " " + manager.tradingMode, getClass());
			}
		}
	}

}
