/*
 * Hands JavaMail the fixed username and password given at construction whenever a session asks for
 * credentials; createSession builds one only when both are non-empty.
 */
package CVS.G.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class SmtpAuthenticator extends Authenticator {

	final String username;
	final String password;
	
	SmtpAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(this.username, this.password);
	}
}
