/*
 * Logs a user out at the OIDC server by posting the refresh token with the client id and client
 * secret as a form to the configured logout URL. logout() reads the three fields, builds the form
 * map and hands it to sendLogoutRequest, which encodes it with buildFormBody, posts it over HTTPS
 * and reads the success or error body with readStream. onExecute clears all three fields, so
 * logout must run before the task executes; after that it returns null without contacting the
 * server. A null result therefore covers success, an early return and a non-2xx reply with an
 * empty body.
 */
package CVS.auth2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/// Meldet den Benutzer beim OIDC Dienst ab.
///
public class LogoutClient extends GuardedTask
{
	/// Meldet den Benutzer beim OIDC Dienst ab.
	///
	public LogoutClient (KeycloakConfig keycloakConfig, JwtToken refreshToken, PrefixedLogger logger)
	{
		this.keycloakConfig	= keycloakConfig;
		this.refreshToken	= refreshToken;
		this.logger			= logger;
	}

	/**
	 * Drops the config, token and logger; a later logout() then sees null and returns null without
	 * sending anything.
	 */
	@Override
	public void onExecute ()
	{
		this.refreshToken	= null;
		this.logger			= null;
		this.keycloakConfig	= null;

		super.onExecute ();
	}

	// -----------------------------------------------------------------------------------
	// --------------------------------------- Logout	-----------------------------------
	// -----------------------------------------------------------------------------------

	/// Führt die Abmeldung durch.
	///
	public AuthError logout (){

		AuthError error = null;
		Throwable th;
		JwtToken refreshToken = this.refreshToken;
		PrefixedLogger logger = this.logger;

		// A missing token, logger or config returns null, which callers cannot tell apart from a
		// successful logout.
		if (refreshToken == null || logger == null || this.keycloakConfig == null)
			return error;

		try
		{
			// The order of these pairs in the request body follows HashMap iteration, not the
			// order of the put calls.
			HashMap formData = new HashMap ();
			formData.put ("refresh_token", refreshToken.getRefreshToken ());
			formData.put ("client_id", this.keycloakConfig.getClientName ());
			formData.put ("client_secret", this.keycloakConfig.getClientSecret ());

			String logoutUrl = this.keycloakConfig.getLogoutUrl ();

			error = sendLogoutRequest (logoutUrl, formData);
		}

		catch (Throwable t)
		{
			// Failures in the sending helper are caught inside it, so this branch only sees errors
			// while collecting the form values, and error stays null.
			th = t;
			logger.logError ("Logout", t);
		}

		return error;
	}

	// -----------------------------------------------------------------------------------
	// --------------------------------------- Helpers  ----------------------------------
	// -----------------------------------------------------------------------------------

	/// Erzeugt den Content, in dem die einzelnen Name/Value Paare durch ein & getrennt sind.
	///
	private String buildFormBody (Map param)
	{
		// Example: {client_id=app, refresh_token=abc} becomes "client_id=app&refresh_token=abc",
		// with the order set by the map; each value is cast to String and appended exactly as
		// stored.
		StringBuilder body = new StringBuilder ();
		Set<String> keys = param.keySet ();

		String key, value;
		for (Iterator<String> iter = keys.iterator (); iter.hasNext(); )
		{
			key = iter.next ();
			value = (String) param.get (key);

			// Puts the separator before every pair except the first.
			if (body.length () > 0)
				body.append ("&");

			body.append (key); body.append ("="); body.append (value);
		}

		return body.toString ();
	}

	/// Liest die Antwort des Servers aus und wandelt sie in ein Stringobjekt (Json) um.
	///
	private String readStream (InputStream stream)
	{
		Throwable th;
		StringBuilder result = new StringBuilder ();
		try
		{
			// With no charset given, InputStreamReader decodes with the platform default charset.
			BufferedReader in = new BufferedReader (new InputStreamReader (stream));
			String input = null;
			while ((input = in.readLine ()) != null)
			{
				// readLine strips line terminators, so each line gets '\n' back and any non-empty
				// result ends with a newline.
				result.append (input);
				result.append ('\n');
			}

			in.close ();
		}

		catch (Throwable t)
		{
			th = t;
			// If reading fails, the lines read so far are returned; a null stream ends up here and
			// yields an empty string.
			logger.logError ("Logout - read response", t);
		}

		return result.toString ();
	}

	/// Sendet den Abmelde-Request.
	///
	private AuthError sendLogoutRequest (String urlText, HashMap formData)
	{
		AuthError error = null;
		Throwable th;
		InputStream stream = null;
		HttpsURLConnection con = null;
		DataOutputStream wr = null;

		try
		{
			String body = buildFormBody (formData);

			// Content-Length must be the UTF-8 byte count, not the character count, because a
			// non-ASCII character takes several bytes.
			byte[] data = body.getBytes (StandardCharsets.UTF_8);
			int dataLength = data.length;

			URL url = new URL (urlText);
			con = (HttpsURLConnection) url.openConnection ();
			con.setDoOutput (true);
			// A 3xx reply is not followed; it goes to the non-2xx branch below.
			con.setInstanceFollowRedirects (false);
			con.setRequestMethod ("POST");
			con.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty ("Accept", "application/json");
			con.setRequestProperty ("charset", "utf-8");
			con.setRequestProperty ("Content-Length", Integer.toString (dataLength));

			con.setUseCaches (false);
			con.setAllowUserInteraction (false);
			// Connect and read each time out after 1000 ms; either timeout throws and becomes an
			// AuthError.
			con.setConnectTimeout (1000);
			con.setReadTimeout (1000);

			OutputStream output = con.getOutputStream ();
			wr = new DataOutputStream (output);

			wr.write (data);
			wr.flush ();

			String json;
			int code = con.getResponseCode ();
			// Integer division maps every code from 200 to 299 to 2; for example 204 / 100 = 2.
			if ((code / 100) == 2)
			{
				stream = con.getInputStream ();
				json = readStream (stream);

				if (json.length () > 0)
					logger.logInfo ("Logout - response: " + json);
			}

			else
			{
				// Only a non-empty error body becomes an AuthError; a non-2xx reply with no body
				// leaves error null.
				stream = con.getErrorStream ();
				json = readStream (stream);

				if (json.length () > 0) {
					logger.logInfo ("Logout - error: " + json);
					error = new AuthError (json);
				}
			}

			wr.close ();
			con.disconnect ();
		}

		catch (Throwable t)
		{
			// Any exception thrown during the request, including a timeout or the failed cast,
			// becomes an AuthError whose text starts with "KC logout - ".
			error = new AuthError ("KC logout - " + t.getLocalizedMessage ());
			th = t;
			logger.logError ("Logout", t);
		}

		finally
		{
			// Exceptions from closing are swallowed so cleanup cannot replace the result; closing
			// again after the normal path is harmless.
			try { if (wr != null) wr.close (); } catch (Throwable t) { }
			try { if (stream != null) stream.close (); } catch (Throwable t) { }
			if (con != null) con.disconnect ();
		}

		return error;
	}

	// -----------------------------------------------------------------------------------
	// --------------------------------------- Locals  -----------------------------------
	// -----------------------------------------------------------------------------------

	/// Konfigurationsobjekt für die Verbindung mit dem OIDC Server.
	///
	private KeycloakConfig keycloakConfig;

	/// Der Refreshtoken des Benutzers, der abgemeldet werden soll.
	///
	private JwtToken	refreshToken;

	/// Debug Logausgabe in die Logdatei.
	///
	private PrefixedLogger logger;
}
