package CVS;

import CVS.quotes.ProgressReporter;

import java.util.Objects;

/**
 * Shows the steps that the server reports during a login in the login thread's waiting window.
 */
class LoginProgressListener implements ProgressReporter
{
	private LoginThread thread;

	LoginProgressListener( CVSApplication cvsa, LoginThread thread )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.thread = thread;
	}

	@Override
	public void report( String message )
	{
		LoginThread current = thread;
		if( current != null )
		{
			current.setMessage( message );
		}
	}

	/**
	 * After this, reports are no longer shown.
	 */
	public void release()
	{
		thread = null;
	}
}
