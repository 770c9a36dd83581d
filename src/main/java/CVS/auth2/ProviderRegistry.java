/*
 * Lazily created singleton that owns the shared config and the token providers, keyed "primary"
 * for the main login or "firmId_username" for the others. A request for a firm and user reuses the
 * primary provider when its token matches both. Otherwise it creates and caches a delegated
 * provider (same username, token exchange) or a direct-login provider (other user). releaseAll and
 * reset release every cached provider and empty the map; reset also installs a fresh config.
 */
package CVS.auth2;

import java.util.Collection;
import java.util.Hashtable;

public class ProviderRegistry {

  private static volatile ProviderRegistry instance = null;

  private Hashtable providers;

  private KeycloakConfig config;

  /**
   * Double-checked lazy initialization; the volatile instance makes the unlocked read see a fully
   * built registry.
   */
  public static ProviderRegistry getInstance() {
    if (instance == null) {
      synchronized(ProviderRegistry.class) {
        if (instance == null) {
          instance = new ProviderRegistry();
        }
      }
    }

    return instance;
  }

  private ProviderRegistry() {
    this.providers = new Hashtable();
    this.config = new KeycloakConfig();
  }

  public KeycloakConfig getConfig() { return config; }

  public TokenManager getProvider(String firmId, String username) {
    System.err.println("KC - obtain the provider for: " + firmId + " - " + username);

    TokenManager primary = this.getProvider("primary");
    JwtToken token;
    String key;
    TokenManager provider;

    // With no primary token there is nothing to derive from, so null is returned and nothing is
    // cached.
    if ((token = primary.getToken()) == null) {
      provider = null;
    }

    else if (token.getFirmId().equals(firmId) && token.getUsername().equals(username)) {
      provider = primary;

    } else {
      // For firm "F1" and user "u2" the key is "F1_u2". The unlocked get is a fast path, and the
      // re-check under the lock keeps two threads from creating two providers for one key.
      key = firmId + "_" + username;
      provider = (TokenManager)this.providers.get(key);
      if (provider != null) {
        return provider;
      }

      synchronized(this.providers) {
        provider = (TokenManager)this.providers.get(key);
        if (provider != null) {
          return provider;
        }

        // Same user in another realm: exchange the token; otherwise a separate login is needed.
        if (token.getUsername().equals(username)) {
          provider = this.createDelegatedProvider(key, primary, firmId);
          this.providers.put(key, provider);
        } else {
          provider = this.createDirectProvider(key, primary, firmId, username);
          this.providers.put(key, provider);
        }

        return provider;
      }
    }

    return provider;
  }

  public TokenManager getProvider(String clientID) {
    TokenManager provider = null;

    if (clientID != null) {
      provider = (TokenManager)this.providers.get(clientID);

      // Only "primary" is created on demand, from the registry config; any other id missing from
      // the map returns null, as does a null id.
      if (provider == null && clientID.equals("primary")) {
        synchronized(this) {
          provider = (TokenManager)this.providers.get(clientID);

          if (provider == null) {
            provider = this.createBasicProvider("primary", this.config);
            this.providers.put("primary", provider);
          }
        }
      }
    }

    return provider;
  }

  public JwtToken getAccessToken(String clientID) {
    TokenManager provider;
    return (provider = this.getProvider(clientID)) == null ? null : provider.getToken();
  }

  public void releaseAll() {
    synchronized(this.providers) {

      for (Object o : this.providers.values()) {
        ((TokenManager)o).release();
      }

      this.providers.clear();
    }
  }

  private TokenManager createBasicProvider(String key, KeycloakConfig config) {
    return new KeycloakTokenManager(key, config);
  }

  private TokenManager createDelegatedProvider(String key, TokenManager parent, String realm) {
    KeycloakConfig config = parent.getConfig().withRealm(realm);
    return new DelegatedTokenProvider(key, config, parent);
  }

  private TokenManager createDirectProvider(String key, TokenManager parent, String realm, String username) {
    KeycloakConfig config = parent.getConfig().withRealm(realm);
    // In the copied config, the redirect-URI field carries the username.
    config.setRedirectUri(username);
    return new DirectLoginProvider(key, config, parent);
  }

  public void reset() {
    if (this.providers != null && !this.providers.isEmpty()) {
      synchronized(this.providers) {

        for (Object o : this.providers.values()) {
          ((TokenManager)o).release();
        }

        this.providers.clear();
      }
    }

    if (this.config != null) {
      // Calls the hook directly, bypassing GuardedTask.execute's once-only guard; the new config
      // then re-reads the environment and the settings.
      this.config.onExecute();
    }

    this.config = new KeycloakConfig();
  }
}
