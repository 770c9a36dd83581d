/*
 * Builds the verification-code row of the login form: a label, a TwoFactorField and an email
 * button, and lets callers read the entered code and its status. The pane listens to its own
 * button. An "email" command schedules a VerificationRequestPage through SwingUtils.invokeLater
 * and hands it this pane, whose disableSend, enableSend and requestCodeViaEmail are
 * package-visible. requestCodeViaEmail calls the two-factor request URL from LoginSettings for the
 * firm and login ID held by the CredentialSource, and it returns a localized message describing
 * the outcome on every path.
 */
package CVS.login;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.auth3.LoginFlowController;
import CVS.auth3.LoginVersion;
import CVS.i18n.Messages;
import CVS.settings.LoginSettings;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class VerificationPane extends ComponentPanel implements StringActionListener {
	private CredentialSource adapter;
	private IconButton sendButton;
	private TwoFactorField codeField;
	private JLabel label;
	
	public VerificationPane (final CredentialSource source) {
		super ();
		adapter = source;
		try {
			label = new JLabel (Messages.getMessage ("General", "id_login_verification") + " : ");
			codeField = new TwoFactorField ();
			sendButton = new IconButton ("email", IconLoader.loadIcon ("Login Email"), Messages.getMessage ("General", "id_login_verification_email"));
			sendButton.addClickListener (this);
			// In V2 the label sits on row 0, with the field and the button below it on row 1;
			// other versions use one horizontal row with fixed struts and a field held at 120 by
			// 20.
			if (LoginFlowController.getInstance ().getVersion () == LoginVersion.V2) {
				setLayout (new GridBagLayout ());
				final GridBagConstraints line = new GridBagConstraints ();
				line.anchor = GridBagConstraints.WEST;
				line.gridy = 0;
				line.insets = new Insets (1, 0, 0, 0);
				add (label, line);
				++line.gridy;
				add (codeField, line);
				line.gridx = 1;
				add (sendButton, line);
			} else {
				final Dimension actualFieldSize = new Dimension (120, 20);
				codeField.setPreferredSize (actualFieldSize);
				codeField.setMinimumSize (actualFieldSize);
				codeField.setMaximumSize (actualFieldSize);
				setAlignmentY (Component.TOP_ALIGNMENT);
				setLayout (new BoxLayout (this, BoxLayout.X_AXIS));
				add (Box.createHorizontalStrut (40));
				add (label);
				add (Box.createHorizontalGlue ());
				add (codeField);
				add (Box.createHorizontalStrut (1));
				add (sendButton);
				add (Box.createHorizontalStrut (21));
			}
			label.setOpaque (false);
			sendButton.setOpaque (false);
			setOpaque (false);
		} catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login - create the verification pane");
		}
		return;
	}
	
	@Override
	public void release () {
		if (canClose ()) return;
		try {
			// The field and button are released, and this listener removed, before the source is
			// dropped; errors here are reported and do not prevent super.release.
			codeField.release ();
			sendButton.removeClickListener (this);
			sendButton.release ();
		} catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login - release the verification pane");
		}
		adapter = null;
		super.release ();
		return;
	}
	
	@Override
	public
	void setFont (final Font font) {
		try {
			super.setFont (font);
			final JLabel l = label;
			if (l != null)
				l.setFont (font);
		} catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login - set font in the verification pane");
		}
	}

	@Override
	public
	void actionPerformed (final String actionCommand) {
		// Only the send button's "email" command is acted on.
		if (actionCommand.equals ("email"))
			requestCodeInBackground ();
		return;
	}
	
	public
	boolean isCodeValid () {
		// Starts as true, so an empty code, a complete code or an error while checking all count
		// as valid; only a partly entered code is invalid.
		boolean result = true;
		try {
			if (codeField.getEntryStatus () == VerificationStatus.INCOMPLETE)
				result = false;
		} catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login - check verification code validity");
		}
		return result;
	}
	
	public
	boolean isCodeEmpty () {
		return codeField.getEntryStatus () == VerificationStatus.EMPTY;
	}
	
	public
	String getCode () {
		return codeField.getCode ();
	}

	private
	void requestCodeInBackground () {
		final VerificationRequestPage work = new VerificationRequestPage (this);
		SwingUtils.invokeLater (work);
	}

	final
	void disableSend () {
		sendButton.setEnabled (false);
	}

	final
	void enableSend () {
		sendButton.setEnabled (true);
	}

	final
	String requestCodeViaEmail () {
		try {
			final CredentialSource source = adapter;
			if (source == null)
				return Messages.getMessage ("General", "id_login_verification_no_adapter");
			// The firm ID is read from the source's label and the login ID from its value; each
			// missing one returns its own message instead of sending a request.
			final String firmID = source.getLabel ();
			if ((firmID == null) || (firmID.isEmpty ()))
				return Messages.getMessage ("General", "id_login_verification_no_firm_id");
			final String loginId = source.getValue ();
			if ((loginId == null) || (loginId.isEmpty ()))
				return Messages.getMessage ("General", "id_login_verification_no_username");
			final URL requestURL = LoginSettings.getInstance ().getTwoFactorRequestUrl (firmID, loginId);
			if (requestURL == null)
				return Messages.getMessage ("General", "id_login_verification_request_failure_message");
			final HttpsURLConnection c = openConnection (requestURL);
			try {
			// The status code is read first; getResponseCode is the call that sends the request.
			final int retCode =
			c.getResponseCode ();
			final StringBuilder responseBuilder = new StringBuilder ();
			try (final BufferedReader r = new BufferedReader (new InputStreamReader (c.getInputStream ()))) {
				String line;
			    while ((line = r.readLine ()) != null)
			    	responseBuilder.append (line);
			} catch (final Throwable t) {
				ErrorReporter.report (t, getClass (), "Login - read the response from the email request");
				// A failed read is reported and noted in the body text, so the outcome is still
				// decided from the status code and the body.
				responseBuilder.append ("Error: ").append (t.getMessage ().toLowerCase ());
			}
			final String response = responseBuilder.toString ();
			// Status 200 with OK in the body returns the success message, and with NOT FOUND it
			// returns the not-found message; a body holding both counts as success, because OK is
			// tested first. Every other case returns the generic failure text.
			if (retCode == 200) {
				if (response.contains ("OK"))
					return Messages.getMessage ("General", "id_login_verification_request_success_message");
				else if (response.contains ("NOT FOUND"))
					return Messages.getMessage ("General", "id_login_verification_not_found");
			} else if (retCode == 404)
				return Messages.getMessage ("General", "id_login_verification_request_failure");
			return Messages.getMessage ("General", "id_login_verification_request_failure");
			} finally {
				// Once opened, the connection is disconnected on every path out of this block.
				c.disconnect ();
			}
		} catch (final Throwable t) {
			// Any exception is reported and answered with the request-failure message instead of
			// being thrown.
			ErrorReporter.report (t, getClass (), "Login - request code via email");
			return Messages.getMessage ("General", "id_login_verification_request_failure_message");
		}
	}

	private static
	HttpsURLConnection openConnection (final URL requestURL) throws IOException {
		HttpsURLConnection conn = (HttpsURLConnection)requestURL.openConnection ();
		return conn;
	}

	public
	TwoFactorField getCodeField () {
		return codeField;
	}

	public
	void focusCodeField () {
		codeField.requestFocus ();
	}

	public void setLabelText (final String text) {
		label.setText (text);
	}
}
