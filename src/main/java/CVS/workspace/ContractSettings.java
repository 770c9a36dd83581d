/*
 * Large operation with an empty preparation step. Its work step unregisters the frame's trading
 * listeners, and its completion step disposes the frame.
 */
package CVS.workspace;

import CVS.util.LargeOperation;

class ContractSettings extends LargeOperation {
	
	final WorkspacesFrame frame;
	
	ContractSettings(WorkspacesFrame frame, boolean showLargeOperationBusy){
		super(showLargeOperationBusy);
		this.frame=frame;
	}

	@Override
	public void prepare() {
		//no need to prepare
		
	}

	@Override
	public void doWork() {
		frame.unregisterTradingListeners();
		
	}

	@Override
	public void complete() {
		frame.disposeFrame();
		
	}

}
