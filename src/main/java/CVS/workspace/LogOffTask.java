/*
 * Shows the log-off save-settings dialog over the frame. A NewsMouseHandler with the LOGOUT choice
 * and the shared flags becomes the dialog's save action and is also stored on the frame. When
 * cancelOnOpen is set, the dialog is cancelled before it is shown, and it is released after
 * showPopupTitled returns.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import CVS.i18n.Messages;

class LogOffTask extends RunnableTask {

	final String m_message;
	final VolatileFlags flags;
	final boolean cancelOnOpen;
	final WorkspacesFrame frame;
	
	LogOffTask(WorkspacesFrame frame, String message, VolatileFlags flags, boolean cancelOnOpen){
		this.m_message=message;
		this.flags=flags;
		this.cancelOnOpen=cancelOnOpen;
		this.frame=frame;
	}
	 
	@Override
	public void execute(){
		SaveSettingsDialog dlgSettings=
			new SaveSettingsDialog(Messages.getMessage("MenuItems","log_off"),frame.settingsAllowed,m_message);
		frame.saveSettingsAction=new NewsMouseHandler(frame, dlgSettings, ExitChoice.LOGOUT, flags);

        dlgSettings.setSaveAction(frame.saveSettingsAction);
        
        if(cancelOnOpen){
        	dlgSettings.cancel();
        }
        
        String title = Messages.getMessage("MenuItems","log_off");
        // Shown modally over the frame; the dialog is released once the user answered.
        dlgSettings.showPopupTitled(frame, title,true);
        dlgSettings.release();
	}

}
