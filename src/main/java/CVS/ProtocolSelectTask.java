/*
 * Picks the login frame and authentication mode from the login flow's version and stores the frame
 * on the application. Versions V1 and V2 use the legacy mode, and V3 to V5 use Keycloak. Any other
 * value, including null, falls back to legacy with the same frame as V1. In each branch the mode
 * is stored before the frame is constructed.
 */
package CVS;

import CVS.auth3.AuthMode;
import CVS.auth3.AuthModeHolder;
import CVS.auth3.LoginFlowController;
import CVS.auth3.LoginVersion;
import CVS.login.LoginFrame;
import CVS.login.LoginFrame2;
import CVS.login.LoginFrame4;
import CVS.login.LoginFrame5;
import CVS.login.LoginFrame6;
import app.login.ui.LoginPanelFactory;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Select protocol to use.
 * 
 */

class ProtocolSelectTask extends RunnableTask
{

	final CVSApplication application;

	ProtocolSelectTask( CVSApplication cvsa )
	{
		super();
		Objects.requireNonNull(cvsa);
		application = cvsa;
	}


	@Override
	public void execute()
	{
		LoginVersion lv  = LoginFlowController.getInstance().getVersion();
		if( lv == LoginVersion.V1 )
		{
			AuthModeHolder.getInstance().setAuthMode( AuthMode.LEGACY );
			application.loginFrame = new LoginFrame4();
		} else if( lv == LoginVersion.V2 )
		{
			AuthModeHolder.getInstance().setAuthMode( AuthMode.LEGACY );
			// Only V2 builds its frame around a login panel factory; the other frames take no
			// arguments.
			LoginPanelFactory loginPanelFactory = LoginPanelFactory.create();
			application.loginFrame = new LoginFrame5( loginPanelFactory );
		} else if( lv == LoginVersion.V3 )
		{
			AuthModeHolder.getInstance().setAuthMode( AuthMode.KEYCLOAK );
			application.loginFrame = new LoginFrame6();
		} else if( lv == LoginVersion.V4 )
		{
			AuthModeHolder.getInstance().setAuthMode( AuthMode.KEYCLOAK );
			application.loginFrame = new LoginFrame();
		} else if( lv == LoginVersion.V5 )
		{
			AuthModeHolder.getInstance().setAuthMode( AuthMode.KEYCLOAK );
			application.loginFrame = new LoginFrame2();
		} else
		{
			// Default/Safety
			AuthModeHolder.getInstance().setAuthMode( AuthMode.LEGACY );
			application.loginFrame = new LoginFrame4();
		}

	}

}
