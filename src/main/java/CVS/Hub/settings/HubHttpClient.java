/*
 * HTTP client for the hub's REST endpoints. It builds a base URL from the session's hub
 * configuration, logs in lazily to get a bearer token, and posts JSON or fetches bytes. Each
 * public request first logs in when no token is held, then sends through postJson or a direct GET.
 * Failures are reported and turned into a null result instead of an exception. The token is cached
 * per instance for later calls, and a failed login leaves it null, so the next request tries to
 * log in again.
 */
package CVS.Hub.settings;

import CVS.json.JsNode;
import CVS.json.JsParser;
import CVS.quotes.HubConfig;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import connection.HubConnectionSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HubHttpClient {

    /**
     * Credentials are copied from ServerAPI when this field is initialized, so this client does
     * not see later changes to the user or password.
     */
    private HubConnectionSettings credentials = new HubConnectionSettings(true);
    private JsParser parser = JsParser.getInstance();
    private String authToken = null;
    /**
     * Fixed at construction; a new client is needed to pick up a changed hub configuration.
     */
    private String baseUrl;

    public HubHttpClient() {
    	baseUrl = resolveBaseUrl();
    }
    
    public JsNode sendStageItem(JsNode aRequest) {
    	JsNode response = null;
        try {
            URL url = new URL(baseUrl + "/stageItem");

            // If login fails, the token stays null and the request goes out without an
            // Authorization header.
            if (authToken == null) {
                login();
            }

            byte[] resp = postJson(url, aRequest, authToken);
            response = parseResponse(resp);
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "HubHttpsRequestsSender - Error during sending publish frame request");
        }
		return response;
    }
    
    private JsNode parseResponse(byte[] aResponse) {
    	// The body is decoded as UTF-8 before the text goes to the JSON parser.
    	String responseStr = new String(aResponse, StandardCharsets.UTF_8);
    	return parser.parse(responseStr);
    }
    
    public JsNode sendImportSettings(JsNode aImportSetting) {
    	JsNode response = null;
        try {
            URL url = new URL(baseUrl + "/sharedItems/importSettings");

            if (authToken == null) {
                login();
            }

            byte[] resp = postJson(url, aImportSetting, authToken);
            response = parseResponse(resp);
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "HubHttpsRequestsSender - Error during sending import settings request");
        }
		return response;
	}

    // Authentication
    private void login() {
        try {
            URL url = new URL(baseUrl + "/authenticate");
            JsNode body = buildLoginRequest();
            // Login is only reached while authToken is null, so this request never carries an
            // Authorization header.
            byte[] response = postJson(url, body, authToken);
            // If parsing returns null, getValue throws; the exception is reported and authToken
            // keeps its previous value.
            authToken = parseResponse(response).getValue("jwtToken");
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "HubHttpsRequestsSender - Error during sending login request");
        }
    }

    // Helper method for POST
    private byte[] postJson(URL url, JsNode body, String authToken) throws IOException {
        // An error status of 400 or above makes getInputStream throw an IOException, so the caller
        // gets no body for it.
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "*/*");
        con.setRequestProperty("User-Agent", "QST Professional");

        if (authToken != null) {
            con.setRequestProperty("Authorization", "Bearer " + authToken);
        }

        con.setDoOutput(true);
        try(OutputStream os = con.getOutputStream()) {
            // The JSON text is sent as UTF-8 bytes, matching the declared content type.
            byte[] input = body.toString().getBytes("utf-8");
            os.write(input, 0, input.length);
        }

        try (InputStream is = con.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        }
    }
    
    // Downloads the JAR attachment with the given id; null on failure.
	public byte[] downloadJar(String aJarId) {
		try {
            if (authToken == null) {
                login();
            }
            
            URL url = new URL(baseUrl + String.format("/attachment/jar/%s", aJarId));

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "QST Professional");

            if (authToken != null) {
                con.setRequestProperty("Authorization", "Bearer " + authToken);
            }

            try (InputStream is = con.getInputStream();
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "HubHttpsRequestsSender - Error during sending trading algorithm JAR request");
        }
		return null;
	}
	
	/**
	 * Returns the raw response body, which TradingAlgoCreator treats as a ZIP archive, or null on
	 * any failure.
	 */
	public byte[] createTradingAlgorithm(String aName, String aDescription, String aVersion, String aBridgeVersion) {
		 try {	     
			 URL url = new URL(baseUrl + "/trading-algo");
			 
		     if (authToken == null)
		         login();
		     
		     JsNode body = new JsNode();
		     body.putValue("name", aName);
		     body.putValue("description", aDescription);
		     body.putValue("version", aVersion);
		     body.putValue("bridgeVersion", aBridgeVersion);
		        
		     byte[] response = postJson(url, body, authToken);
		     
		     return response;

		 } catch (Exception e) {
		    ErrorReporter.report(e, this.getClass(), "HubHttpsRequestsSender - Error during sending create trading algorithm request");
		 }
		 
		 return null;
	}
    
    private JsNode buildLoginRequest() {
        JsNode req = new JsNode();
        req.putValue("action", "login");
        req.putValue("username", credentials.getUsername());
        req.putValue("pass", credentials.getPassword());
        req.putValue("firmId", "CVS");
        return req;
    }
    
    private String resolveBaseUrl() {
    	// Used when there is no session state or hub configuration, or when building from them
    	// throws.
    	String url = "https://hub-api.example";
    	ServerConfig config = ServerAPI.getInstance().getSessionState();
    	if (config != null) {
	    	HubConfig hubConfig = config.getHub();
	    	if (hubConfig != null) {
	    		StringBuilder sb = StringBuilderPool.borrow();
		    	try {
		    		if (hubConfig.isSrvSecure())
		    			sb.append("https://");
		    		else
		    			sb.append("http://");
		    		sb.append(hubConfig.getSrvHost());
		    		if (hubConfig.getSrvPort() > 0) {
		    			sb.append(":");
		    			sb.append(hubConfig.getSrvPort());
		    		}
		    		url = sb.toString();
		    	} catch(Throwable t) {
		    		ErrorReporter.report(t, this.getClass(), "HubHttpsRequestsSender - Update url to the one imposed by the server");	    		
		    	}
	    		// The builder goes back to the pool after both success and failure, since the
	    		// catch above does not rethrow.
	    		StringBuilderPool.recycle(sb);
		    }
		}
    	
		return url;
    }

}
