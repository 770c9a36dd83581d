package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * The server could not be reached: the login frame comes back and the error is shown over it.
 */
class ConnectionFailedTask extends RunnableTask
{
	final CVSApplication application;

	final String message;

	ConnectionFailedTask( CVSApplication cvsa, StringBuffer message )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
		this.message = message.toString();
	}

	@Override
	public void execute()
	{
		application.statusView.updateMessage( message );
		if( application.loginFrame != null )
		{
			application.loginFrame.setVisible( true );
		}

		MessageWindow dialog = new MessageWindow( message, MessageWindow.errorLevel );
		dialog.setTitle( Messages.getMessage( "General", "Error" ) );
		dialog.buildContent( application.getActiveFrame(), true );
		dialog.destroy();
	}
}
