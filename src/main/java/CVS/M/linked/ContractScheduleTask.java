/*
 * Task run on the group's schedule context. At run time it builds a contract request from the
 * group's current slave view and passes it to the loader, which ignores it if an equal request is
 * still pending.
 */
package CVS.M.linked;

import CVS.contract.Contract;
import CVS.util.RunnableTask;
import CVS.workspace.ObservableBase;

/* Schedule contract replication from master to slave windows */
class ContractScheduleTask 
	extends RunnableTask {
	
	final ObservableBase frame;
	final Contract contract;
	final String frameTitle;
	final LinkedFrameGroup group;
	
	
	ContractScheduleTask(LinkedFrameGroup group, ObservableBase frame, Contract contract, String frameTitle) {
		super();
		
		this.frame = frame;
		this.contract = contract;
		this.frameTitle = frameTitle;
		
		this.group = group;		
		}

	
	@Override
	protected void execute() {
		ContractRequest request = new ContractRequest(frame, group.slaves.getView(), contract, frameTitle);
		group.loader.loadContract(request);
		}
	}
