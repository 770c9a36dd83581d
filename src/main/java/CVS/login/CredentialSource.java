/*
 * Supplies a credential value and a label describing it, both as strings.
 */
package CVS.login;

public interface CredentialSource {
	String getValue();
	String getLabel();
}
