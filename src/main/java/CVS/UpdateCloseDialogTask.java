package CVS;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

/**
 * Show update dialog.
 */

class UpdateCloseDialogTask extends RunnableTask
{

	final ExtensionUpdateListener listener;

	UpdateCloseDialogTask( ExtensionUpdateListener l )
	{
		super();
		Objects.requireNonNull(l);
		this.listener = l;
	}


	@Override
	public void execute()
	{
		// show the warning dialog asking for close the application
	  	// because a library was updated
	  	UpdateCloseDialog warDlg = new UpdateCloseDialog();
	  	warDlg.setTitle( Messages.getMessage("General", "update_close_dialog_title" ) );
	  	// Shown without a parent. The application shuts down only after this returns and the
	  	// dialog is destroyed.
	  	warDlg.showPopupOnTop( (Component) null, true );
		warDlg.destroy();				
		
		listener.application.shutdown();
	}

}
