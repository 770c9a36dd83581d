/*
 * Callbacks from KeycloakBridge: tokens after a login, errors, and the URL of each page the
 * embedded browser loads.
 */
package CVS.auth2;

public interface TokenListener2 {

    void onTokens(JwtToken t);

    void onError(AuthError error);

    void onRedirect(String url);
}
