/*
 * Shows the Keycloak login page inside an embedded JxBrowser. The OAuth flow calls browse with the
 * authorization URL, and browse then builds the browser, clears stored passwords and this realm's
 * cookies, embeds the view in the Notifier and loads the URL. Browser events arrive through
 * JxBrowserListener and the NavigationFinished handler and are queued as tasks on the "JX"
 * context; those tasks later call the log and handle methods here. On a loaded login page the
 * stored username is filled in, and each loaded or failed page is reported to the Notifier.
 */
package CVS.auth2;

import CVS.util.ContextRegistry;
import CVS.util.DebugLogger;
import CVS.collections.ObjectList;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.JXBrowserImpl;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.SavePasswordCallback;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.NetError;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Optional;

class JxBrowserBrowser extends BrowserAuthBase {

    /**
     * Receives the wait pane, the browser view and page notifications. onExecute clears it, so
     * readers copy it to a local first.
     */
    private Notifier container;
    private IBrowserImpl browser;
    private JxBrowserListener browserListener;

    public JxBrowserBrowser(final KeycloakConfig settings, final Notifier notifier, final PrefixedLogger logger) {
        super(settings, logger);
        container = notifier;
    }

    @Override
    public void onExecute() {
        // The listener is removed before release so that no further events are queued for a
        // released browser.
        if (browser != null) {
            browser.removeBrowserListener(browserListener);
            browser.release();
            browser = null;
        }
        browserListener = null;
        container = null;
        super.onExecute();
    }

    @Override
    public void browse(final String url) throws IOException {
        // Calls made once done or while running are ignored.
        if (isDone()) return;
        if (isRunning()) return;
        // The wait pane stays visible while the browser engine starts.
        container.showDialog(new PleaseWaitPane());
        try {
            browser = new JXBrowserImpl(false, RenderingMode.HARDWARE_ACCELERATED);
            final Browser lowebro = browser.getInternalBrowser();
            // Saved passwords are cleared and every save prompt is answered with never-save, so
            // credentials typed into the form are not kept in the profile.
            lowebro.profile().passwordStore().clear();
            final SavePasswordCallback savePassword = (params, action) -> action.neverSave();
            lowebro.set(SavePasswordCallback.class, savePassword);
            browserListener = new JxBrowserListener(this);
            browser.addBrowserListener(browserListener);
        } catch (final Throwable er) {
            getLogger().logError("JX browser - create browser", er);
            throw new IOException(er.getLocalizedMessage());
        }
        // Runs before the page loads, so any earlier cookies for this realm are gone before the
        // login page is requested.
        clearCookies(browser, getSettings(), getLogger());
        try {
            final Component browserComponent = browser.getContentPane();
            container.showDialog(browserComponent);
        } catch (final Throwable er) {
            getLogger().logError("JX browser - embed browser", er);
            throw new IOException(er.getLocalizedMessage());
        }
        final UrlWithParams allUrl = new UrlWithParams(url, getLogger());
        try {
            // Each query parameter of the URL is also copied into the browser's own query
            // parameter set.
            final Iterator<QueryParam> parameters = allUrl.getParamIterator();
            while (parameters.hasNext()) {
                final QueryParam next = parameters.next();
                browser.getQueryParameters().setParameter(next.getName(), next.getValue());
            }
            // Navigation errors are not thrown here. A finished navigation with any result other
            // than OK is queued as a page failure and reported to the Notifier.
            browser.getInternalBrowser().navigation().on(
                    NavigationFinished.class,
                    event -> {
                        final NetError error = event.error();
                        if (error != NetError.OK) {
                            schedulePageFailed(error.toString());
                        }
                    }
            );
            allUrl.getUrl();
            // Waits at most five seconds. Any failure while loading is logged with the URL and
            // rethrown as an IOException.
            browser.getInternalBrowser().navigation().loadUrlAndWait(url, java.time.Duration.ofSeconds(5));
        } catch (final Throwable er) {
            getLogger().logError("JX browser - load url: " + allUrl.getUrl(), er);
            throw new IOException(er.getLocalizedMessage());
        } finally {
            // allUrl is finished with execute whether or not loading succeeded.
            allUrl.execute();
        }
    }

    private void fillUsername() {
        try {
            final Browser lowebro = browser.getInternalBrowser();
            // Polls every 10 ms until the current navigation stops loading; an interrupt ends the
            // wait early.
            while (lowebro.navigation().isLoading()) {
                try {
                    Thread.sleep(10);
                } catch (Throwable ange) {
                    break;
                }
            }
            // The username is the value kept through setRedirectUri, which both the bridge and the
            // authorizer use to store it.
            final String username = getSettings().getRedirectUri();
            // With no stored username the form is left untouched.
            if (username == null) return;
            final Optional<Frame> mainFrame = lowebro.mainFrame();
            // An absent main frame makes get throw, and that is caught and logged like any other
            // failure here.
            final Frame frame = mainFrame.get();
            // The script yields the element with id username, or null when the page has none, in
            // which case nothing is filled.
            final JsObject result = (JsObject) frame.executeJavaScript("document.getElementById('username')");
            if (result != null) result.putProperty("value", username);
        } catch (final Throwable ange) {
            getLogger().logError("JX browser - populate", ange);
        }
    }

    public void scheduleLoading() {
        // Listener callbacks only queue tasks; the actual work runs later, when the JX context
        // executes the task.
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new PageLoadingTask(this));
    }

    final void logPageLoading() {
        final URL loadingUrl = currentUrl();
        DebugLogger.archiveLog("JX browser - page loading: " + loadingUrl);
    }

    public void schedulePageLoaded() {
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new PageLoadedTask(this));
    }

    final void handlePageLoaded() {
        final URL currentUrl = currentUrl();
        final String currentUrlString = currentUrl == null ? null : currentUrl.toString();
        DebugLogger.archiveLog("JX browser - page loaded: " + currentUrlString);
        if (currentUrlString != null) {
            // Any URL containing "/auth?", "/authenticate?" or "/reset-credentials?" triggers
            // username filling; every other URL is only reported.
            if (currentUrlString.contains("/auth?") || currentUrlString.contains("/authenticate?") || currentUrlString.contains("/reset-credentials?")) {
                fillUsername();
            }
        }
        // The container is read once into a local because onExecute may clear the field while a
        // queued task is still running.
        final Notifier cn = container;
        if (cn != null && currentUrlString != null) cn.showMessage(currentUrlString);
    }

    public void schedulePageFailed(String error) {
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new PageFailedTask(this, error));
    }

    final void handlePageFailed(String error) {
        final URL currentUrl = currentUrl();
        final String currentUrlString = currentUrl == null ? null : currentUrl.toString();
        DebugLogger.archiveLog("JX browser - page failed: " + error);
        final Notifier cn = container;
        // Nothing is reported when the current URL cannot be read.
        if (cn != null && currentUrlString != null) cn.showMessage(currentUrlString, error);
    }

    public void scheduleExit() {
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new ExitWindowTask(this));
    }

    final void logPageExit() {
        final URL loadingUrl = currentUrl();
        DebugLogger.archiveLog("JX browser - page exit: " + loadingUrl);
    }

    private void clearCookies(final IBrowserImpl browser, final KeycloakConfig settings, final PrefixedLogger logger) {
        try {
            final String realm = "/realms/" + getSettings().getRealm() + "/";
            String base = getSettings().getBaseUrl();
            if (base.startsWith("https://")) {
                base = base.substring("https://".length());
            }
            final int pi = base.lastIndexOf(':');
            // pi > 0 strips a trailing port; a base without a colon is kept whole.
            if (pi > 0) base = base.substring(0, pi);
            // Matches are collected first and deleted in a second pass, instead of deleting while
            // iterating the store's cookie list.
            final ObjectList matchingCookies = new ObjectList();
            for (final Cookie cookie : browser.getInternalBrowser().profile().cookieStore().cookies()) {
                final String domain = cookie.domain();
                final String path = cookie.path();
                if (domain.equals(base) && path.equals(realm)) matchingCookies.add(cookie);
            }
            for (final Cookie cookie : (Iterable<Cookie>) matchingCookies) {
                logger.logInfo("Delete cookie: " + cookie);
                browser.getInternalBrowser().profile().cookieStore().delete(cookie);
            }
            matchingCookies.release();
        } catch (final Throwable er) {
            // Failures are only logged, and login continues with whatever cookies remain.
            getLogger().logError("JX browser - clear cache", er);
        }
    }

    /**
     * Returns null before the browser exists, after onExecute released it, or when the browser
     * throws while reporting its URL.
     */
    public URL currentUrl() {
        URL url = null;
        final IBrowserImpl be = browser;
        if (be != null) {
            try {
                url = be.getURL();
            } catch (final Throwable th) {
                url = null;
            }
        }
        return url;
    }

}
