/*
 * Supplies a token for another realm by exchanging the parent provider's access token at the
 * token-generate endpoint, with no user login. getToken does the exchange once, lazily, and only
 * after the parent has a token. The refresh-expired and token-missing hooks repeat the exchange.
 * logout resets the flag, so the next getToken exchanges again. The parent reference is shared
 * until release clears it.
 */
package CVS.auth2;

import CVS.util.DateTime;
import CVS.util.StringBuilderPool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DelegatedTokenProvider extends TokenManager {

  private TokenManager provider;
  /**
   * Set after the first exchange attempt whether or not that attempt produced a token, so getToken
   * does not retry on every call. It is volatile so the unlocked first check sees the update.
   */
  private volatile boolean ready;

  public DelegatedTokenProvider(String clientId, KeycloakConfig config, TokenManager provider) {
    super(clientId, config);
    this.provider = provider;
    ready = false;
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }

    super.release();
    provider = null;
  }

  @Override
  public JwtToken getToken() {
    // The local copy keeps one reference for both the null check and the call, even if release
    // clears the field in between.
    TokenManager provider = this.provider;

    if (provider == null || provider.getToken() == null) {
      return null;
    } else if (!ready) {
      // Double-checked: only one thread performs the exchange, and the others wait on the lock and
      // then find ready set.
      synchronized (this) {
        if (!ready) {
          TokenResult result = fetchToken();

          if (result.token != null) {
            setToken(result.token);
          }

          ready = true;
        }
      }
    }

    return super.getToken();
  }

  // Exchanges the parent provider's access token for a token of the target realm.
  private TokenResult fetchToken() {
    TokenResult    result = new TokenResult(this);
    PrefixedLogger logger = new PrefixedLogger(getName());

    URLConnection conn = null;

    try {
      KeycloakConfig config = getConfig();

      // The request goes to the parent realm's endpoint and carries the parent's access token,
      // while the target realm and client come from this provider's own config.
      String keycloakUrl = provider.getConfig().getTokenGenerateUrl();
      String accessToken = provider.getToken().getAccessToken();
      String targetRealm = config.getRealm();
      String targetClient = config.getClientName();

      logger.logInfo("Generate token for a new realm");
      logger.logInfo("   -> keycloak url: " + keycloakUrl);
      logger.logInfo("   -> target_realm: " + targetRealm);
      logger.logInfo("   -> target_client: " + targetClient);
      logger.logInfo("   -> access_token: [hidden]");

      // Insertion order fixes the body as target_realm=...&target_client=...&access_token=...,
      // with each key and value URL-encoded as UTF-8; for realm "r 1" and client "web" the body
      // starts target_realm=r+1&target_client=web.
      Map<String, Object> data = new LinkedHashMap<>();
      data.put("target_realm", targetRealm);
      data.put("target_client", targetClient);
      data.put("access_token", accessToken);

      byte[] postData;

      StringBuilder b = StringBuilderPool.borrow();

      for (Map.Entry<String, Object> entry : data.entrySet()) {
        if (b.length() != 0) {
          b.append('&');
        }

        b.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name()));
        b.append('=');
        b.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8.name()));
      }

      postData = b.toString().getBytes(StandardCharsets.UTF_8);

      StringBuilderPool.recycle(b);

      conn = new URL(keycloakUrl).openConnection();

      ((HttpURLConnection)conn).setRequestMethod("POST");
      ((HttpURLConnection)conn).setDoOutput(true);
      ((HttpURLConnection)conn).setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      try (OutputStream out = conn.getOutputStream()) {
        out.write(postData);
      }

      int code = ((HttpURLConnection)conn).getResponseCode();

      InputStream in;

      // For error codes HttpURLConnection puts the body on the error stream, and getInputStream
      // would throw there instead of returning it.
      if (code == 200) {
        in = conn.getInputStream();
      } else {
        in = ((HttpURLConnection)conn).getErrorStream();
      }

      String response;

      try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
        response = r.lines().reduce("", (a, c) -> a + c);
      }

      if (code == 200) {
        RefreshResult parsed = parseTokenResponse(response);
        result.token = parsed.token;
        result.error = parsed.error;
      } else {
        result.error = parseErrorResponse(response);
      }
    } catch (Throwable e) {
      // Any failure, including connection, I/O or parse errors, becomes a "failure" AuthError that
      // carries the cause, so callers get a result instead of an exception.
      result.error = new AuthError("failure", e);
    } finally {
      // The instanceof check also covers conn still being null when the URL could not be opened.
      if (conn instanceof HttpURLConnection) {
        ((HttpURLConnection)conn).disconnect();
      }
    }

    if (result.token != null) {
      logger.logInfo("Token for realm [" + getConfig().getRealm() + "] initialized");
      logger.logInfo("Access token received: [hidden]");
      logger.logInfo("Refresh token received: [hidden]");
      logger.logInfo("Username: " + result.token.getUsername());
      logger.logInfo("Expires at: " + new DateTime(result.token.getAccessExpiry()));
    } else if (result.error.getCause() != null) {
      logger.logError(
        "Token for realm [" + getConfig().getRealm() + "] exception: " + result.error.toString(),
        result.error.getCause()
      );
    } else {
      logger.logWarning("Token for realm [" + getConfig().getRealm() + "] error: " + result.error.toString());
    }

    logger.execute();

    return result;
  }

  @Override
  protected void requestRefresh(PrefixedLogger logger) {
    super.requestRefresh(logger);
  }

  @Override
  protected void onRefreshTokenExpired(PrefixedLogger logger) {
    logger.logInfo("Request login");

    // Re-exchanging the parent's token stands in for a full login here; when the exchange fails,
    // setToken is not called.
    TokenResult result = fetchToken();

    if (result.token != null) {
      setToken(result.token);
    }
  }

  @Override
  protected void onTokenMissing(PrefixedLogger logger) {
    logger.logInfo("Request login");

    TokenResult result = fetchToken();

    if (result.token != null) {
      setToken(result.token);
    }
  }

  @Override
  public void logout() {
    super.logout();
    // Clearing the flag after the base logout makes the next getToken perform a fresh exchange.
    ready = false;
  }
}
