package CVS;

import java.util.Objects;

/**
 * Relays the session events of the server API to the application.
 */
class ConnectionListener implements CVS.quotes.ConnectionListener
{
	final CVSApplication application;

	ConnectionListener( CVSApplication cvsa )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
	}

	@Override
	public void reconnected()
	{
		application.onReconnected();
	}

	@Override
	public void synched()
	{
		application.onReloaded();
	}

	@Override
	public void reloaded()
	{
		application.onReloaded();
	}

	@Override
	public void disconnected()
	{
		application.onDisconnected();
	}

	/**
	 * A server error ends the session: it is shown as an error dialog.
	 */
	@Override
	public void errorReceived( String text )
	{
		application.showMessage( text );
	}

	@Override
	public void warningReceived( String text )
	{
		application.showError( text );
	}

	@Override
	public void alertReceived( String text )
	{
		application.onEmptyMessage( text );
	}
}
