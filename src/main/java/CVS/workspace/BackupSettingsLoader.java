/*
 * Restores the settings from the server's backup on a waiting thread that shows a progress
 * message. doWork asks the server whether a backup exists and, on the Swing thread, either warns
 * that none exists or asks for confirmation. Only after a yes does it disable the workspace, mark
 * the frame as loading a backup, load with itself as the progress listener and rebuild the
 * workspaces. onTick turns each progress value into the waiting message.
 */
package CVS.workspace;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;
import CVS.quotes.IntListener;
import CVS.quotes.ServerAPI;
import CVS.test.InstanceMonitor;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;

class BackupSettingsLoader extends WaitingThread implements IntListener {
	
	final WorkspacesFrame settings;
	
	public BackupSettingsLoader(WorkspacesFrame settings, Component parent){
		super(parent,
			Messages.getMessage("General", "load_settings_message")+"...");
		this.settings=settings;
		enableLogo();
		// Paired with the finalize report, so the monitor can count instances that are still
		// alive.
		InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
	}


	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
		super.finalize();
	}
	
	

	@Override
	public void doWork() {
		try{

			ServerAPI server=ServerAPI.getInstance();
			boolean hasBackup=server.hasSettings();
			if(!hasBackup){
				// invokeAndWait blocks this worker until the warning has been handled, and then no
				// load takes place.
				SwingUtils.invokeAndWait(this::showBackupNotFound);
				return;
			}
			
			// Carries the dialog's answer from the Swing thread back to this worker thread.
			AtomicBoolean accepted=new AtomicBoolean(false);
			SwingUtils.invokeAndWait(()->accepted.set(askToLoadBackup()));
			if(!accepted.get()){
				return;
			}

			// The workspace is disabled while the backup loads, as for an import.
			settings.setWorkspaceEnabled(false);
			settings.markLoadingBackup();
			try{
				// This loader is the progress listener, so ticks during the load reach onTick.
				server.loadSettingsDefault(this);
				
				// The whole working area is rebuilt from the restored settings.
				settings.reloadWorkspaces();
			}finally{
				// Runs even if the load or the rebuild throws; the outer catch then reports the
				// error.
				settings.setWorkspaceEnabled(true);
			}
	
		}catch(Throwable t){
			ErrorReporter.report(t,this.getClass());
		}

	}

	private boolean askToLoadBackup() {
		String question=Messages.getMessage("General", "Do you want to load the backup settings ?");
		String yesText=Messages.getMessage("General", "Yes");
		String noText=Messages.getMessage("General", "No");
		
		ImageIcon icon=IconLoader.loadIcon("Close Modern Large");
		ConfirmationDialog w=new ConfirmationDialog(question, 
				yesText, noText, null, icon);
		String title=Messages.getMessage("General", "Backup Settings");
		w.showFor(settings,title,true);
		return w.wasConfirmed();
	}


	private void showBackupNotFound() {
		String message=Messages.getMessage("General", "backup_settings_not_found");
		MessageWindow w=new MessageWindow(message,MessageWindow.warningLevel);
		w.buildContent(settings,true);
		w.showDialog();
	}
	
	/**
	 * Called to report progress.
	 */
	@Override
	public void onTick(int percentComplete) {
		// Example: at 40 the message becomes the localized loading text followed by "... 40%".
		StringBuilder sb=new StringBuilder();
		sb.append(Messages.getMessage("General", "load_settings_message"));
		sb.append("... ");
		sb.append(percentComplete);
		sb.append("%");
		setMessage(sb.toString());
	}


}
