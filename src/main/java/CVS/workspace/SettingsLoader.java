/*
 * Loads the settings at login on a waiting thread, from the server or locally depending on
 * serverMode. The first phase marks the frame as loading and loads indicator builder data when a
 * provisioning feature is present. It loads automated trading and order log settings when an
 * account is active, then the main settings with itself as progress listener. The second phase
 * loads the toolbar settings, rebuilds the main toolbar, grants settings permission from the load
 * result, finishes login and schedules an auth test.
 */
package CVS.workspace;

import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.util.ConsoleLogger;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.i18n.Messages;
import CVS.quotes.IntListener;
import CVS.quotes.ServerAPI;
import CVS.test.AuthTester;
import CVS.test.InstanceMonitor;
import CVS.indicator.builder.IndicatorBuilderManager;
import CVS.order.log.OrderLogSettings;
import CVS.ui.rules.AutomatedTradingManager;

import java.awt.GraphicsConfiguration;

class SettingsLoader extends WaitingThread implements IntListener {

	private boolean serverMode;
	final WorkspacesFrame settings;

	public SettingsLoader(WorkspacesFrame settings, GraphicsConfiguration gc,boolean serverMode){
		super(gc,
			Messages.getMessage("General", "load_settings_message")+"...");
		this.settings=settings;
		enableLogo();
		InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
		this.serverMode=serverMode;
	}
	
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
		super.finalize();
	}

	@Override
	public void doWork() {
		ConsoleLogger.println("Loading settings started "+(serverMode?"[Server]":"[Local]"));
		// Stays true unless the first phase throws, and then decides whether settings are
		// permitted.
		boolean loaded=true;
		try{
			settings.markLoadingAtLogin();

			Provisioning p=Provisioning.getInstance();

		    if(p.hasFeature(6917529027642130432L)){
			setMessage(Messages.getMessage("General", "Indicator Builder")+"...");
			IndicatorBuilderManager.getInstance().loadAll(serverMode);
		    }

		    if(FeatureGate.hasActiveAccount()){
		    	AutomatedTradingManager.getInstance().loadSettings(serverMode);
		    	OrderLogSettings.getInstance().loadSettings(serverMode);
			}
		    
		    ServerAPI server=ServerAPI.getInstance();
		    server.loadSettings(serverMode, this);
		}catch ( Throwable e ) {
			loaded=false;
			e.printStackTrace();
		}
		// A separate try, so the toolbar and login steps still run after a failed load.
		try{

		    
		    // Toolbar settings must load before the toolbar is rebuilt: the icon settings and the
		    // toolbars' customized items (toolsbars.xml, now in the working area).
		    ToolbarSettings.getInstance().loadSettings();
		    CVS.ToolbarSettings.initialize();
		    settings.rebuildMainToolbar();
			// The loader grants the permission only when the settings were loaded, from the server or locally.
			settings.applySettingsPermission(loaded);

			// Runs on this worker thread: the content panes are created and the frame is shown.
			settings.finishLogin(serverMode);
			
			new AuthTester().scheduleTest(30);

		}catch ( Throwable e ) {
			e.printStackTrace();
		}
		EventReporter.report("Loading settings completted",this.getClass(),LogDestination.LOCAL);
	} 
	
	@Override
	public void onTick(int percentComplete) {
		// Example: at 75 the message becomes the localized loading text followed by "... 75%".
		StringBuilder sb=new StringBuilder();
		sb.append(Messages.getMessage("General", "load_settings_message"));
		sb.append("... ");
		sb.append(percentComplete);
		sb.append("%");
		setMessage(sb.toString());

	}

}
