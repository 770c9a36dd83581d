package CVS.workspace;

import CVS.quotes.ConfigListener;
import CVS.quotes.ConnectionStatusProvider;
import CVS.quotes.MdpConfig;
import CVS.quotes.ServerAPI;

class SetupListener implements ConfigListener {
	
	final WorkspacesFrame frame;
	
	SetupListener(WorkspacesFrame frame) {
		this.frame=frame;
	}
	
	@Override
	public void onAdded(MdpConfig config) {
		// Looked up by config name. When a provider is found, it is attached to the frame's status
		// owner.
		ConnectionStatusProvider connectionStatusProvider=ServerAPI.getInstance().getMarketAPI().getProviders().get(config.getName());
		if(connectionStatusProvider!=null){
			connectionStatusProvider.setOwner(frame.connectionStatusOwner);
		}
		frame.noOp();
		
	}
	
	/**
	 * Updates to a config are ignored.
	 */
	@Override
	public void onUpdated(MdpConfig config) {
		
	}
	
	@Override
	public void onRemoved(MdpConfig config) {
		frame.noOp();
		
	}
}
