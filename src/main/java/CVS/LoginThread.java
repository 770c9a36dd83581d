package CVS;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

/**
 * Runs the login off the event thread while a waiting window shows its progress messages.
 */
class LoginThread extends WaitingThread
{
	final CVSApplication application;

	LoginThread( CVSApplication cvsa )
	{
		super( cvsa.getGraphicsConfiguration(), Messages.getMessage( "General", "connect_message" ) + "..." );
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
		enableLogo();
		this.setName( "Login-WaitingThread" );
	}

	@Override
	protected void doWork()
	{
		application.login();
	}

	/**
	 * Shows a message of the login in the waiting window.
	 */
	public void onText( String text )
	{
		setMessage( text );
	}
}
