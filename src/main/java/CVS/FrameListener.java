package CVS;

import CVS.tabs.KeyedActionListener;

import java.util.Objects;

/**
 * Relays the commands of the login and workspaces frames (Login, Exit, Desktop_Logout,
 * Desktop_Exit) to the application.
 */
class FrameListener implements KeyedActionListener
{
	final CVSApplication application;

	FrameListener( CVSApplication cvsa )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
	}

	@Override
	public void actionPerformed( String command )
	{
		application.handleAction( command );
	}
}
