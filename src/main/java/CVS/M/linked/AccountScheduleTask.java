/*
 * Task run on the group's schedule context that builds an account request from the group's slave
 * view and hands it to the group loader.
 */
package CVS.M.linked;

import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;
import CVS.workspace.ObservableBase;

/* Schedule account replication from master to slave windows */
class AccountScheduleTask 
	extends RunnableTask {
	
	final ObservableBase frame;
	final AccountDescription account;
	final LinkedFrameGroup group;
	
	
	AccountScheduleTask(LinkedFrameGroup group, ObservableBase frame, AccountDescription account) {
		super();
		
		this.frame = frame;
		this.account = account;
		
		this.group = group;		
		}

	
	@Override
	protected void execute() {
		// group.slaves is read when the task runs, not when it was scheduled.
		AccountRequest request = new AccountRequest(frame, group.slaves.getView(), account);
		group.loader.loadAccount(request);
		}
	}
