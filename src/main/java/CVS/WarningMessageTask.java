/*
 * Worker thread that shows the given text as a warning dialog over the application's active frame,
 * titled with the localized General Warning text, and destroys the dialog after buildContent
 * returns.
 */
package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Show warning message.
 *
 *

 */

class WarningMessageTask extends WorkerThread
{

	private String message;

	final CVSApplication application;

	public WarningMessageTask( CVSApplication cvsa, String text )
	{
		super();
		Objects.requireNonNull(cvsa);
		application = cvsa;
		message = text;
	}



	@Override
	public void doWork()
	{
		MessageWindow dialog = new MessageWindow( message, MessageWindow.warningLevel );
		dialog.setTitle( Messages.getMessage( "General", "Warning" ) );
		dialog.buildContent( application.getActiveFrame(), true );
		dialog.destroy();
	}

}
