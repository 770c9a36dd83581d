package CVS;

import CVS.workspace.TextListener;

import java.util.Objects;

/**
 * Relay messages to the login thread.
 */
class ApplicationMessageListener implements TextListener
{

	final CVSApplication application;

	ApplicationMessageListener( CVSApplication cvsa )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
	}


	/**
	 * Forward messages to the login thread 
	 */
	@Override
	public void onText( String s )
	{
		// Text that arrives while no login thread exists is dropped, not queued.
		if( application.loginThread != null )
		{
			application.loginThread.onText( s );
		}
	}
}
