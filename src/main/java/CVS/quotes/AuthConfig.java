/*
 * Holds the credentials for one of two modes. LEGACY keeps a server scheme, client id, realm,
 * origin, an optional alias and a secret stored in encrypted form. KEYCLOAK is built from a
 * JwtToken whose firm id and username become the client id and realm. Each encryption or
 * decryption uses a fresh Crypto that is released right after the call.
 */
package CVS.quotes;

import CVS.crypto2.Crypto;

public class AuthConfig {
	private HashScheme server;
	private String 										clientId;
	private String 										realm;
	private String 										secret;
	private String 										origin;
	private String alias;
	private CVS.auth2.JwtToken keycloakConfig;
	
	private AuthMode mode;
	
	public AuthConfig(HashScheme server, String clientId, String realm, String secret, String origin) {
		// Legacy mode with no alias.
		this(server, clientId, realm, secret, origin, null);
	}
	
	/**
	 * Keycloak mode leaves secret, server, origin and alias null, so getSecret returns null.
	 */
	public AuthConfig(CVS.auth2.JwtToken keycloakConfig){
		this.clientId = keycloakConfig.getFirmId();
		this.realm = keycloakConfig.getUsername();
		this.keycloakConfig = keycloakConfig;
		this.mode = AuthMode.KEYCLOAK;
	}
	
	public AuthConfig(HashScheme server, String clientId, String realm, String secret, String origin, String alias) {
		this.server = server;
		this.clientId = clientId;
		this.realm = realm;
		this.secret = secret;
		this.origin = origin;
		this.alias = alias;
		this.mode = AuthMode.LEGACY;
		
		// Replaces the plain secret assigned above with its encrypted form.
		Crypto crypto = new Crypto();
		this.secret = crypto.encrypt(secret);
		crypto.release();
	}
	
	public HashScheme getServer() {
		return server;
	}
	public String getClientId() {
		return clientId;
	}
	public String getRealm() {
		return realm;
	}
	public String getSecret() {
		String secret = null;
		if (this.secret != null) { 
			Crypto crypto = new Crypto();
			secret = crypto.decrypt(this.secret);
			crypto.release();
		}
		return secret;
	}
	public String getOrigin() {
		return origin;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public CVS.auth2.JwtToken getKeycloakConfig() {
		
		// In KEYCLOAK mode, or whenever a token is held, each call replaces the stored token with
		// the registry's current "primary" access token.
		if(this.keycloakConfig != null || this.mode == AuthMode.KEYCLOAK) {			
			this.keycloakConfig = CVS.auth2.ProviderRegistry.getInstance().getAccessToken("primary");
		}			
		
			
		return this.keycloakConfig;
	}
}
