package CVS.auth2;

import CVS.auth3.AuthMode;
import CVS.auth3.AuthModeHolder;

/**
 * Performs an interactive login through LoginSession when no token exists or the refresh token has
 * expired.
 */
public class KeycloakTokenManager extends TokenManager {

	/**
	 * Default constructor
	 * 
	 * @param name The name representing this manager.
	 * @param cfg  The configuration credentials of the designated Keycloak server to connect with.
	 */
	public KeycloakTokenManager(String name, KeycloakConfig cfg) {
		super(name, cfg);
	}
	
	@Override
	public void release() 
	{
		// Releasing twice is a no-op.
		if(isReleased2())
			return;
		
		super.release();
	}
	
    /**
     * Get the current Keycloak token. If the access token is expired,
     * a refresh will be requested. 
     * If there is no token assigned, a new token request will be launched.
     * Returns <code>null</code> if Keycloak authentication is not active.
     *  
     */
    @Override
    public JwtToken getToken() {	
    	
    	// The mode is checked on every call. In any other mode, null is returned and no login or
    	// refresh is triggered.
    	if(AuthModeHolder.getInstance().getAuthMode() == AuthMode.KEYCLOAK) {
    		return super.getToken();
    	} else {
    		return null;
    	}
    }
    
    /**
     * Invoked when the access token has expired while the refresh token is still valid.
     */
    @Override
    protected void requestRefresh(PrefixedLogger logger) {
    	super.requestRefresh(logger);
    }
    
    /**
     * Invoked when the refresh token has expired.
     */
    @Override
    protected void onRefreshTokenExpired(PrefixedLogger logger) {
		logger.logInfo("Request login");
		// Runs under the manager's monitor from getToken. The session is released before setToken
		// stores the token, notifies listeners and schedules a refresh.
		LoginSession session = new LoginSession(this);
		JwtToken newToken = session.getToken();
		session.release();

		this.setToken(newToken);
    }
    
    /**
     * Invoked when there is no token assigned.
     */
    @Override
    protected void onTokenMissing(PrefixedLogger logger)
    {
		// loginPending stays set until logout or resetLoginPending, so concurrent getToken calls
		// do not start a second login.
		logger.logInfo("Request login");
		LoginSession session = new LoginSession(this);
		JwtToken newToken = session.getToken();
		session.release();

		this.setToken(newToken);    	
    }

}
