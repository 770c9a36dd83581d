/*
 * Token provider for a different user in another realm, whose token comes from a separate
 * LoginSession rather than from the parent's token. It yields no token until the parent provider
 * has one. It logs in again whenever its token is missing or its refresh token has expired.
 */
package CVS.auth2;

public class DirectLoginProvider extends TokenManager {

  private TokenManager provider;

  public DirectLoginProvider(String clientId, KeycloakConfig config, TokenManager provider) {
    super(clientId, config);
    this.provider = provider;
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }

    this.provider = null;
    super.release();
  }

  @Override
  public JwtToken getToken() {
    TokenManager provider = this.provider;

    if (provider == null || provider.getToken() == null) {
      return null;
    }

    return super.getToken();
  }

  @Override
  protected void onTokenMissing(PrefixedLogger logger) {
    logger.logInfo("Request login");

    // The session is released as soon as its token is taken, and setToken receives whatever the
    // session returned.
    LoginSession session = new LoginSession(this);
    JwtToken token = session.getToken();
    session.release();
    setToken(token);
  }

  @Override
  protected void requestRefresh(PrefixedLogger logger) {
    super.requestRefresh(logger);
  }

  @Override
  protected void onRefreshTokenExpired(PrefixedLogger logger) {
    logger.logInfo("Request login");

    LoginSession session = new LoginSession(this);
    JwtToken token = session.getToken();
    session.release();
    this.setToken(token);
  }
}
