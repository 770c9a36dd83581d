/*
 * Listens for market data configurations. When one is added, the status bar's connection status
 * item is subscribed to state changes of the matching connection. Updates are ignored, and
 * additions and removals also call the frame's noOp.
 */
package CVS.workspace;

import CVS.quotes.ConfigListener;
import CVS.quotes.MdpConfig;
import CVS.quotes.MdpConnection;
import CVS.quotes.ServerAPI;

class SetupListener implements ConfigListener {
	
	final WorkspacesFrame frame;
	
	SetupListener(WorkspacesFrame frame) {
		this.frame=frame;
	}
	
	@Override
	public void onAdded(MdpConfig config) {
		MdpConnection connectionStatusProvider=ServerAPI.getInstance().getMarketAPI().getTable().getEntry(config.getName());
		// Either side may be missing, as an absent table entry or no status bar controller yet,
		// and then no listener is added.
		ConnectionStatusItem connectionStatusOwner=frame.statusBarController==null ? null : frame.statusBarController.getConnectionStatus();
		if(connectionStatusProvider!=null && connectionStatusOwner!=null){
			connectionStatusProvider.addStateListener(connectionStatusOwner);
		}
		frame.noOp();
		
	}
	
	@Override
	public void onUpdated(MdpConfig config) {
		
	}
	
	@Override
	public void onRemoved(MdpConfig config) {
		frame.noOp();
		
	}
}
