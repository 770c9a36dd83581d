/*
 * On each account notification, whatever the mode or account, refreshes the frame title and the
 * paper trading menu.
 */
package CVS.workspace;

import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.events.AccountNotifier;

class WorkspaceAccountListener implements AccountNotifier {
	
	final WorkspacesFrame frame;
	
	WorkspaceAccountListener(WorkspacesFrame frame) {
		this.frame=frame;
	}
	
	@Override
	public void notifyAccount(TradingMode mode, AccountDescription account) {
		frame.updateTitle();
		frame.refreshPaperTradingMenu();
		
	}

}
