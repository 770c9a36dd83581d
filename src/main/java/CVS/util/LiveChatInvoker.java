/*
 * Opens the live chat browser window and makes sure a contact record exists for the current user
 * in a remote contacts API. Construction picks the chat page address and registers a
 * ContactCreateTask with the workspaces context, and that task later calls ensureContact.
 * ensureContact reads a token and endpoints from live_chat_settings.xml, searches for the user's
 * email, and posts a new contact only when the search reports zero matches. show() either builds
 * the window by running LiveChatWindowTask via ThreadSupport.invokeAndWait or raises the existing
 * window. getSessionHash supplies the Base64 user parameters that the task appends to the page
 * address.
 */
package CVS.util;

import CVS.AppVersion;
import CVS.Provisioning;
import CVS.codec.Base64Codec;
import CVS.quotes.ServerConfig;
import CVS.quotes.ServiceLocator;
import CVS.web_support.WebBrowser.Browsers.CVSBrowserFrame;
import CVS.xml.XmlNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LiveChatInvoker {

	/**
	 * Set by LiveChatWindowTask when the window is built; show() reuses it until the frame reports
	 * it has been released.
	 */
	CVSBrowserFrame browserFrame;

	/**
	 * Created lazily by getInstance; because the constructor registers a contact task, each
	 * construction registers one more task.
	 */
	private static LiveChatInvoker instance = null;

	/**
	 * Page address the chat window loads; it is fixed once in the constructor, so a later change
	 * to the session's chat URL is not picked up.
	 */
	String chatUrl;

	public LiveChatInvoker() {

		initChatUrl();

		// Add contact creation task to workspaces context
		ContextRegistry contextRegistry = ContextRegistry.getOrCreateInstance();
		NamedRunner workspaces = contextRegistry.getContext("workspaces");
		workspaces.add(new ContactCreateTask(this));
	}

	public static LiveChatInvoker getInstance() {
		if (instance == null) {
			instance = new LiveChatInvoker();
		}

		return instance;
	}

	private void initChatUrl() {
		// The default depends on the product edition; a non-null chat URL from the session state
		// replaces it, and a missing session state keeps the default.
		String url = AppVersion.isEquotes() ? "https://support.example/support-chat-cme.html" : "https://support.example/support-chat.html";

		ServerConfig sessionState = ServiceLocator.getInstance().getSessionState();
		if (sessionState != null) {
			String chatUrl = sessionState.getChatUrl();
			if (chatUrl != null) {
				url = chatUrl;
			}
		}

		chatUrl = url;
	}

	public void show() {
		// A null frame means no window has been built yet, and a released frame can no longer be
		// shown, so either case builds a new one instead of raising it.
		if (browserFrame == null || browserFrame.hasBeenReleased()) {
			ThreadSupport.invokeAndWait(new LiveChatWindowTask(this));
		} else {
			browserFrame.toFront();
		}
	}

	/**
	 * Posts a new contact with the user's email, name, firm id, user name and session id,
	 * authenticated by a bearer token. Returns the response lines joined without separators, or
	 * that text followed by an error note if reading fails partway, or null if the request itself
	 * fails; ensureContact ignores the result.
	 */
	private String createContact(String email, String apiKey, String urlAddress) {
		String result = null;
		try {
			URL url = new URL(urlAddress);
			if (url != null) {
				HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				con.setRequestMethod("POST");

				con.setRequestProperty("Content-Type", "application/json");
				con.setRequestProperty("authorization", "Bearer " + apiKey);
				con.setDoOutput(true);

				String firmId = ServiceLocator.getInstance().getFirmId();
				String sessionId = ServiceLocator.getInstance().getSessionIdValue();
				String userName = ServiceLocator.getInstance().getUserName();

				// Values are placed between quotes as they are; the names come from the session's
				// user info, so a null session state throws and is reported by the outer catch.
				String jsonInputString = "{\"properties\": {\"email\": \"" + email + "\",\"firstname\": \""
						+ ServiceLocator.getInstance().getSessionState().getUserInfo().getFirstName()
						+ "\",\"lastname\": \"" + ServiceLocator.getInstance().getSessionState().getUserInfo().getLastName() + "\",\"firmid\": \""
						+ firmId + "\",\"username\": \"" + userName + "\",\"userid\": \"" + sessionId
						+ "\",\"website\": \"Example Desktop - Live Chat\",\"lifecyclestage\": \"marketingqualifiedlead\"}}";

				try (OutputStream os = con.getOutputStream()) {
					byte[] input = jsonInputString.getBytes("utf-8");
					os.write(input, 0, input.length);
				}

				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

				try {
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						sb.append(inputLine);
					}
				} catch (Throwable ex) {

					ErrorReporter.report(ex, this.getClass(), "Live Chat - response from the contact info request");
					sb.append("Error: " + String.valueOf(ex.getMessage()).toLowerCase());
				}

				in.close();

				result = sb.toString();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "Live Chat - request contact info");
		}

		return result;
	}

	/**
	 * Asks the search endpoint for contacts whose email equals the given address. Returns the
	 * joined response text, partial text if reading fails, or null if the request fails.
	 */
	private String searchContact(String email, String apiKey, String urlAddress) {
		String result = null;
		try {
			URL url = new URL(urlAddress);
			if (url != null) {
				HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				con.setRequestMethod("POST");

				con.setRequestProperty("Content-Type", "application/json");
				con.setRequestProperty("authorization", "Bearer " + apiKey);
				con.setDoOutput(true);

				String jsonInputString = "{\"filterGroups\":[{\"filters\":[{\"propertyName\": \"email\", \"operator\": \"EQ\", \"value\": \""
						+ email + "\" }]}]}";
				System.err.println(jsonInputString);
				try (OutputStream os = con.getOutputStream()) {
					byte[] input = jsonInputString.getBytes("utf-8");
					os.write(input, 0, input.length);
				}

				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

				try {
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						sb.append(inputLine);
					}
				} catch (Throwable ex) {
					ErrorReporter.report(ex, this.getClass(), "Live Chat - response from the contact info request");
				}

				in.close();

				result = sb.toString();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "Live Chat - request contact info");
		}

		return result;
	}

	/**
	 * Reads the token from accessToken's key attribute, the search URL from contactsSearchUrl and
	 * the create URL from contactsUrl, then searches before creating. Any failure, including a
	 * missing settings file path or provisioning error, is reported and swallowed.
	 */
	final void ensureContact() {
		try {
			Provisioning provisioning = Provisioning.getInstance();
			String email = provisioning.getRecipientAddress();

			String settingsXml = "live_chat_settings.xml";
			XmlNode settings = ServiceLocator.getInstance().loadXml(settingsXml, true);

			if (settings != null) {
				String apiKey = null;
				XmlNode apiKeyNode = settings.getChild("accessToken");
				if (apiKeyNode != null) {
					apiKey = apiKeyNode.getAttribute("key");
				}

				String contactsSearchUrl = null;
				XmlNode contactsSearchNode = settings.getChild("contactsSearchUrl");
				if (contactsSearchNode != null) {
					contactsSearchUrl = contactsSearchNode.getAttribute("url");
				}

				String contactsCreateUrl = null;
				XmlNode contactsCreateNode = settings.getChild("contactsUrl");
				if (contactsCreateNode != null) {
					contactsCreateUrl = contactsCreateNode.getAttribute("url");
				}

				// If any one of the three settings is missing, all three built-in values are used
				// together rather than mixing configured and built-in ones.
				if (apiKey == null || contactsSearchUrl == null || contactsCreateUrl == null) {
					createContactIfMissing(email);
				} else {
					String contact = searchContact(email, apiKey, contactsSearchUrl);
					// Only a response containing the exact text "total":0 triggers creation; a
					// null result from a failed request creates nothing.
					if (contact != null && contact.contains("\"total\":0")) {
						createContact(email, apiKey, contactsCreateUrl);
					}
				}
			} else {
				// No settings available: fall back to the built-in defaults
				createContactIfMissing(email);
			}

		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "Live Chat - create contact");
		}
	}

	/**
	 * Same search-then-create sequence as ensureContact, but with the token and endpoints built
	 * into this method.
	 */
	private void createContactIfMissing(String email) {
		String apiKey = "YOUR_HUBSPOT_ACCESS_TOKEN";
		String url = "https://api.hubapi.com/crm/v3/objects/contacts";
		String searchUrl = "https://api.hubapi.com/crm/v3/objects/contacts/search";

		String contact = searchContact(email, apiKey, searchUrl);
		if (contact != null && contact.contains("\"total\":0")) {
			createContact(email, apiKey, url);
		}
	}

	/**
	 * Builds a JSON object of user id, user name, firm id, email and full name, then
	 * Base64-encodes its bytes in the platform default charset. The first four become JSON null
	 * when absent, but the full name is always the quoted text "first last", so first name Ann
	 * with no last name yields "Ann null". Returns null if anything throws, such as a missing
	 * session state.
	 */
	final String getSessionHash() {
		String sessionHashValue = null;

		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			ServerConfig sessionState = locator.getSessionState();
			String userId = sessionState.getUserInfo().getUserId();
			String username = locator.getUserName();
			String firmId = locator.getFirmId();
			String userEmail = Provisioning.getInstance().getRecipientAddress();

			String userFullName = sessionState.getUserInfo().getFirstName() + " " + sessionState.getUserInfo().getLastName();

			String parameters = "{\"qst_user_id\":" + (userId == null ? "null" : "\"" + userId + "\"") + ",\"qst_username\":"
					+ (username == null ? "null" : "\"" + username + "\"") + ",\"qst_firm_id\":" + (firmId == null ? "null" : "\"" + firmId + "\"")
					+ ",\"user_email\":" + (userEmail == null ? "null" : "\"" + userEmail + "\"") + ",\"user_full_name\":\"" + userFullName
					+ "\"}";

			Base64Codec coder = Base64Codec.getInstance();

			sessionHashValue = coder.encodeToString(parameters.getBytes());

		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "LiveChatInvoker - getSessionHashValue() - error when getting the sessionHashParameters");
		}

		return sessionHashValue;
	}

}
