package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.quotes.LoginResult;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the message of a failed login that the user must acknowledge.
 */
class LoginFailureTask extends RunnableTask
{
	final CVSApplication application;

	final LoginResult result;

	LoginFailureTask( CVSApplication cvsa, LoginResult result )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
		this.result = Objects.requireNonNull(result);
	}

	@Override
	public void execute()
	{
		MessageWindow dialog = new MessageWindow( result.getMessage(), MessageWindow.errorLevel );
		dialog.setTitle( Messages.getMessage( "General", "Error" ) );
		dialog.buildContent( application.getActiveFrame(), true );
		dialog.destroy();
	}
}
