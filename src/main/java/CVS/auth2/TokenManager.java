package CVS.auth2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.TimerRegistry;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class handles the access and refresh tokens received from Keycloak.
 */
public class TokenManager extends LifecycleObject {

	/** Name representing this manager */
	private String name;
	
	/** The designated Keycloak server to connect with */
	private KeycloakConfig config;
	
	/** The current token instance attached to this manager */
	private volatile JwtToken token;
	
	/** An optional task to refresh the token before expiration */
	private RefreshTask refreshTask;
	
	/** Lock guarding access to the refresh task */
	private Object refreshLock;
	
	/** Indicates whether a login request is is currently running. */
	private boolean loginPending;

    /** Collection of all current listeners */
    private final ObjectList listeners;

	
	/**
	 * Default constructor
	 * 
	 * @param name The name representing this manager.
	 * @param cfg  The configuration credentials of the designated Keycloak server to connect with.
	 */
	public TokenManager(String name, KeycloakConfig cfg)
	{
		this.name = name;
		this.config = cfg;
		this.listeners = new ObjectList(2);
		this.refreshLock = new Object();
		this.loginPending = false;
	}
	
	/**
	 * Releasing twice is a no-op. Logout runs first so that listeners are still registered while
	 * the token is dropped.
	 */
	@Override
	public void release() 
	{
		if(isReleased2())
			return;
		
		// Logout
		this.logout();
		
		this.listeners.release();
		
		super.release();
	}
	
	/**
	 * Get the name representing this manager
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Get the designated Keycloak server to connect with.
	 */
	public KeycloakConfig getConfig() {
		return this.config;
	}

    /**
     * Get the current Keycloak token. If the access token is expired,
     * a refresh will be requested. 
     * If there is no token assigned, a new token request will be launched.
     *  
     */
    public JwtToken getToken() {	
    	
    	boolean expired = false;
    	boolean refreshExpired = false;
    	long now;
    	
    	// Fast path: an unexpired token is returned without taking any lock.
    	JwtToken t = this.token;
    	if(t != null) {
    		if(t.getAccessExpiry() < System.currentTimeMillis()) {
    			synchronized(this) {
    				// Checked again under the lock, since another thread may have logged out in
    				// the meantime.
    				if((t = this.token) == null) {
    					return t;
    				}
    				now = System.currentTimeMillis();
    				// Checked again, since another thread may already have refreshed while this
    				// one waited.
    				expired = t.getAccessExpiry() < now;
    				if(expired) {
    					PrefixedLogger logger = new PrefixedLogger(this.getName());
    					logger.logInfo("Access token expired");
    					logger.logInfo("   - access expiration: " + t.getAccessExpiry() + " - " + new DateTime(t.getAccessExpiry()));
    					logger.logInfo("   - current time: " + now + " - " + new DateTime(now));
    					// The scheduled refresh is cancelled first so the timer cannot refresh the
    					// same token alongside this synchronous refresh.
    					synchronized (this.refreshLock) {
    	    				if(this.refreshTask != null) {
    	    					this.refreshTask.cancel();
    	    					this.refreshTask = null;
    	    				}
    					}
    					
    					refreshExpired = t.getRefreshExpiry() < now;
    					if(refreshExpired) {
    						// Invoke the expiration event handle
        					logger.logInfo("Refresh token expired");
        					logger.logInfo("   - refresh expiration: " + t.getRefreshExpiry() + " - " + new DateTime(t.getRefreshExpiry()));
        					logger.logInfo("   - current time: " + now + " - " + new DateTime(now));
        					this.onRefreshTokenExpired(logger);
    					} else {
    						requestRefresh(logger);
    					}
    					
        				logger.execute();
            			// If the refresh failed, the expired token is returned unchanged and the
            			// next call tries again.
            			t = this.token;
    				}
				}
    		}
    	} else {
			synchronized(this) {
				// While a login is pending, callers without a token get null instead of starting
				// another login.
				if((t = this.token) == null && !this.loginPending) {
					// A new login request is requested
					this.loginPending = true;
					
					// Invoke the assigned event handler
					PrefixedLogger logger = new PrefixedLogger(this.getName());
					logger.logInfo("Token not available");
					this.onTokenMissing(logger);
    				logger.execute();
        			t = this.token;
				}
			}
    	}
    	
    	return t;
    }
    
    /**
     * Set a new token and simultaneously schedule an automatic
     * renewal of this token just before the access token is getting expired.
     * 
     * @param token The new token to set.
     */
    public void setToken(JwtToken token) {
    	// The same instance again triggers neither notification nor rescheduling.
    	if(this.token == token) {
    		return;
    	}
    	
    	this.token = token;
    	
    	// Inform all listeners about the new token
    	if(this.token != null) {
    		// Listeners are notified only about non-null tokens, under this manager's monitor.
    		this.notifyListeners(token);
    	}
    	
    	synchronized (this.refreshLock) {
    		PrefixedLogger logger = new PrefixedLogger(this.name);
    		if(this.refreshTask != null) {
	    		// Stop the refresh task
				this.refreshTask.cancel();
				this.refreshTask = null;
				if(token == null) {
					logger.logInfo("Refresh canceled");
				}
	    	}
			// No new refresh is scheduled after release.
			if(token != null && !this.isReleased2()) {
				// Schedule a new refresh task
				this.refreshTask = new RefreshTask(this, token);
				// The first run is 30 s before access expiry, then every 10 s until cancelled. For
				// a token expiring in 300 s, the first refresh runs at 270 s. A successful run
				// calls setToken, which cancels this task and schedules the next one.
				DateTime dt = new DateTime(token.getAccessExpiry()-30*1000L);
				TimerRegistry.getInstance().getDefaultGroup().scheduleAtTimeRepeating(
						this.refreshTask, 
						dt, 
						10*1000L);
				logger.logInfo("Refresh scheduled: " + dt);
			}
			logger.execute();
    	}
    }
    
    /**
     * Request a refresh of the given Keycloak token.
     *  
     * @return A refresh result object to check upon success or errors. 
     */
    final RefreshResult refreshToken(JwtToken token) {

    	// On return, token holds the new token, or error says why there is none.
    	RefreshResult result = new RefreshResult(this);
    	
    	PrefixedLogger logger = new PrefixedLogger(this.name);
    	
        try {
    		logger.logInfo("Refreshing token");
    		
    		// Build refresh request
            KeycloakConfig cfg = this.getConfig();
            String tokenUrl = cfg.getTokenUrl();
            String clientId = cfg.getClientName();
            String clientSecret = cfg.getClientSecret();

            String refreshToken = token.getRefreshToken();

            Map<String, String> params = new LinkedHashMap<>();
            // Form-encoded refresh grant; a LinkedHashMap keeps the parameter order stable.
            params.put("grant_type", "refresh_token");
            params.put("client_id", clientId);
            params.put("refresh_token", refreshToken);

            // Add client secret if property is available
            if (clientSecret != null && !clientSecret.isEmpty()) {
                params.put("client_secret", clientSecret);
            }

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (postData.length() != 0) {
                    postData.append('&');
                }
                postData.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name()));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8.name()));
            }

            byte[] postDataBytes = postData.toString().getBytes(StandardCharsets.UTF_8);

            // Create connection.
            HttpURLConnection connection = (HttpURLConnection) new URL(tokenUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            int responseCode;
            String body;
            try {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postDataBytes);
                }

                // Process response according to status code.
                responseCode = connection.getResponseCode();
                // Non-200 bodies come from the error stream and are parsed as an error, not as a
                // token.
                InputStream stream = responseCode == 200 ? connection.getInputStream() : connection.getErrorStream();
                // Lines are joined without separators, which leaves JSON content intact.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                    body = reader.lines().reduce("", (c, line) -> c + line);
                }
            } finally {
                connection.disconnect();
            }
            if (responseCode == 200) {
            	RefreshResult rslt = this.parseTokenResponse(body);
            	result.token = rslt.token;
            	result.error = rslt.error;
            } else {
            	result.error = parseErrorResponse(body);
            }
        } catch(Throwable t) {
        	logger.logError("Fail to refresh token", t);
        	result.error = new AuthError("failure", t);
        }
        	
        // Every path above sets error whenever token is null, so the branches below can read
        // error.getCause().
        if(result.token != null) {
    		logger.logInfo("Refresh successfull");
    		logger.logInfo("Access token received");
    		logger.logInfo("Refresh token received");
    		logger.logInfo("Username: " + result.token.getUsername());
    		logger.logInfo("Expires at: " + new DateTime(result.token.getAccessExpiry()));
        } else if(result.error.getCause() != null) {
    		logger.logError("Refresh exception: " + result.error.toString(), result.error.getCause());
    	} else {
    		logger.logWarning("Refresh error: " + result.error.toString());
    	}
        logger.execute();
    	
    	return result;
    }
    
    /**
     * Parse the server response to a token request.
     * On successful parsing, the result holds the new token, otherwise an error.
     */
    protected RefreshResult parseTokenResponse(String jsonResponse) {
    	RefreshResult result = new RefreshResult(this);
        try {
            JsonObject jsonObject = Json.createReader(new StringReader(jsonResponse)).readObject();
            JsonString access = jsonObject.getJsonString("access_token");
            JsonString refresh = jsonObject.getJsonString("refresh_token");
            JsonNumber expires = jsonObject.getJsonNumber("expires_in");
            if(access != null && refresh != null && expires != null) {
            	// expires_in is in seconds and becomes an absolute time in ms. For example, 300
            	// becomes now + 300000.
            	long expiration = System.currentTimeMillis() + expires.longValue()*1000L;
            	result.token = new JwtToken(access.getString(), refresh.getString(), expiration);
            } else {
            	
            	result.error = new AuthError("Token parsing failed, access=" + access + ", refresh=" + refresh + ", expires=" + expires);
            }
        } catch(Throwable t) {
        	result.error = new AuthError("Fail to parse token", t, jsonResponse);
        }
    	return result;
    }
    
    protected AuthError parseErrorResponse(String jsonResponse) {
    	AuthError error;
    	try {
    		jsonResponse = jsonResponse.trim();
    		// An HTML body carries no usable error, so a generic message is used.
    		if(jsonResponse.startsWith("<") && jsonResponse.endsWith(">")) {
    			// HTML page 
    			error = new AuthError("Cannot authenticate. Please contact customer support.");
    		} else if(jsonResponse.startsWith("{") && jsonResponse.endsWith("}")) {
    			JsonObject jsonObject = Json.createReader(new StringReader(jsonResponse)).readObject();
    			JsonString code = jsonObject.getJsonString("error");
    			JsonString desc = jsonObject.getJsonString("error_description");
    			if(code != null && desc != null) {
                	error = new AuthError(code.getString(), desc.getString());
    			} else 	if(code != null) {
                	error = new AuthError(code.getString());
    			} else {
                	error = new AuthError("unknown");
    			}
    		} else {
    			// Any other body is used as the message as it is.
    			error = new AuthError(jsonResponse);
    		}
        } catch(Throwable t) {
        	error = new AuthError("unparsable", t);
        } 
        return error;
    }
    
    /**
     * Invoke log-out of current login session.
     */
    public void logout() {
        // Get the current token.
        JwtToken token = this.token;
        // Without a token, logout only clears the pending flag.
        if(token != null) {
        	
        	PrefixedLogger logger = new PrefixedLogger(this.name);
        	
            // A failed server logout is only logged; the local token and refresh task are cleared
            // anyway.
            try {
                // Logout user from the Keycloak server immediately!
                KeycloakConfig cfg = this.getConfig();
                LogoutClient logoutClient = new LogoutClient(cfg, token, logger);
				AuthError error = logoutClient.logout();
				if(error != null) {
					logger.logWarning("Logout: " + error.toString());
				} else {
					logger.logInfo("Logged out");
				}
                logoutClient.execute();

            } catch(Throwable t) {
            	logger.logError("Fail to logout", t);
            }
        
			synchronized(this.refreshLock) {
	    		if(this.refreshTask != null) {
	    			// Stop refresh task immediately
	    			this.refreshTask.cancel();
	    			this.refreshTask = null;
	    			logger.logInfo("Refresh canceled");
	    		}
			}

        	// Assigned directly, not through setToken, so listeners are not told about the logout.
        	this.token = null;
        	
        	logger.execute();
        }
        this.loginPending = false;
    }
    
    /**
     * (Re-set) the internal login pending flag.
     * If the flag is set, this indicates that a login is currently running.
     * Other request for logins will be ignored in that case.
     */
    public void resetLoginPending() {
    	this.loginPending = false;
    }
    
    /**
     * Invoked this method to give notice about a missing token.
     */
    protected void onTokenMissing(PrefixedLogger logger) {
		logger.logInfo("Request login");
    }
    
    /**
     * Invoked when the access token has expired while the refresh token is still valid.
     */
    protected void requestRefresh(PrefixedLogger logger) {
		logger.logInfo("Request refresh");
    	// Called under this monitor from getToken. On failure the current token is kept.
    	RefreshResult result = refreshToken(this.token);
		if(result.token != null) {
			this.setToken(result.token);
		}
    }
    
    /**
     * Invoked when the refresh token has expired.
     */
    protected void onRefreshTokenExpired(PrefixedLogger logger) {
		logger.logInfo("Request login");
    }
    
    /**
     * Add a listener.
     */
    public void addListener(TokenListener listener) {
        // Null and already registered listeners are ignored.
        if(listener == null || this.listeners.indexOf(listener) != -1) {
            return;
        }
        this.listeners.add(listener);
    }
	
    /**
     * Remove an already existing listener.
     */
    public void removeListener(TokenListener listener) {
    	if(listener == null) {
    		return;
    	}
    	this.listeners.removeIdentity(listener);
    }
    
    /**
     * Inform about the newly created/updated token.
     */
    private void notifyListeners(JwtToken selectedToken) {
        // Listeners run on the calling thread while this monitor is held, so getToken on other
        // threads waits until they return.
        synchronized (this) {
	        Iterator<TokenListener> it = this.listeners.iterator();
	        TokenListener listener;
	        while(it.hasNext()) {
	            listener = it.next();
	            listener.onTokenChanged(selectedToken);
	        }
        }
    }

}
