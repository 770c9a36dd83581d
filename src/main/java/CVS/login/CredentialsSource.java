/*
 * Supplies the user name and firm ID that the forgot-password link sends.
 */
package CVS.login;

public
interface CredentialsSource {
	public String getUsername ();
	
	public String getFirmId ();
}
