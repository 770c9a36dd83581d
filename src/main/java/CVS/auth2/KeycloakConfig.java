/*
 * Endpoint and client settings for the authorization server, loaded at construction from one of
 * two settings sources, chosen by whether the flow controller reports the UAT environment. Copies
 * made by the copy constructor or by withRealm let a provider target another realm without
 * changing the original.
 */
package CVS.auth2;

import CVS.auth3.AuthConfig;
import CVS.auth3.AuthSettings;
import CVS.auth3.Environment;
import CVS.auth3.LoginFlowController;

public class KeycloakConfig extends GuardedTask
{
  private String host;
  private String realm;
  private String protocol;
  private String redirectUri;
  private String clientId;
  private String clientName;
  private String clientSecret;

  private int timeout;

  public KeycloakConfig() {
    redirectUri = "";

    if (LoginFlowController.getInstance().getEnvironment() == Environment.UAT) {
      loadUatConfig();
    }
    else {
      loadDefaultConfig();
    }
  }

  /**
   * Copies every field; the copy starts with fresh GuardedTask state and does not re-read any
   * settings.
   */
  public KeycloakConfig(KeycloakConfig c) {
    this.redirectUri = c.redirectUri;
    this.host = c.host;
    this.realm = c.realm;
    this.protocol = c.protocol;
    this.clientId = c.clientId;
    this.clientName = c.clientName;
    this.clientSecret = c.clientSecret;
    this.timeout = c.timeout;
  }

  @Override
  public void onExecute() {
    super.onExecute();
  }

  public String getBaseUrl() {
    return "https://" + this.host;
  }

  private String getRealmPath() {
    return "realms/" + this.realm + "/protocol/" + this.protocol;
  }

  //-- accessors ---------------------------

  public String getRealm()              { return realm; }
  public String getTokenUrl()           { return getBaseUrl() + "/" + getRealmPath() + "/token"; }
  public String getAuthUrl()            { return getBaseUrl() + "/" + getRealmPath() + "/auth"; }
  public String getLogoutUrl()          { return getBaseUrl() + "/" + getRealmPath() + "/logout"; }
  public String getTokenGenerateUrl()   { return getBaseUrl() + "/realms/" + this.realm + "/token/generate"; }
  public String getClientId()           { return clientId; }
  public String getClientName()         { return clientName; }
  public String getClientSecret()       { return clientSecret; }
  public int getTimeout()               { return timeout; }
  public String getRedirectUri()        { return redirectUri; }

  public void setRedirectUri(String redirectUri) {
    this.redirectUri = redirectUri;
  }

  /**
   * Returns a changed copy and leaves this config as it is.
   */
  public KeycloakConfig withRealm(String realm) {
    KeycloakConfig config = new KeycloakConfig(this);
    config.realm = realm;
    return config;
  }

  /**
   * Going by the code, clientName takes the source's client id, clientId takes its scope, and
   * timeout takes its callback port; the default loader maps the fields the same way.
   */
  private void loadUatConfig() {
    AuthConfig config = AuthConfig.getInstance();

    this.host = config.getAuthHost();
    this.clientName = config.getClientId();
    this.protocol = config.getProtocol();
    this.realm = config.getRealm();
    this.clientId = config.getScope();
    this.clientSecret = config.getClientSecret();
    this.timeout = config.getCallbackPort();
  }

  private void loadDefaultConfig() {
    AuthSettings settings = AuthSettings.getInstance();

    this.host = settings.getHost();
    this.clientName = settings.getClientId();
    this.protocol = settings.getProtocol();
    this.realm = settings.getRealm();
    this.clientId = settings.getScope();
    this.clientSecret = settings.getClientSecret();
    this.timeout = settings.getCallbackPort();
  }
}
