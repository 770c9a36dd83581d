/*
 * Selects between stored legacy credentials and a Keycloak JwtToken.
 */
package CVS.quotes;

public enum AuthMode {
	LEGACY, KEYCLOAK
}
