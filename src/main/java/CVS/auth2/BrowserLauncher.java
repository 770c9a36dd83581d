/*
 * Opens URLs in the system browser through the Google client library's default browser, for the
 * authorization flow. Any browse failure is logged and rethrown as an IOException. After onExecute
 * has cleared the browser, every browse call ends in that catch path.
 */
package CVS.auth2;

import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;

import java.io.IOException;

public class BrowserLauncher extends BrowserAuthBase {

  private AuthorizationCodeInstalledApp.Browser browser;

  public BrowserLauncher(KeycloakConfig config, PrefixedLogger logger) {
    super(config, logger);
    this.browser = new AuthorizationCodeInstalledApp.DefaultBrowser();
  }

  @Override
  public void onExecute() {
    this.browser = null;
    super.onExecute();
  }

  @Override
  public void browse(String url) throws IOException {
    try {
      this.browser.browse(url);
    } catch (Throwable e) {
      this.getLogger().logError("OS browser - browse", e);
      throw new IOException(e.getLocalizedMessage());
    }
  }
}
