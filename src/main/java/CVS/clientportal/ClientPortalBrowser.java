package CVS.clientportal;

import CVS.auth2.JwtToken;
import CVS.auth2.ProviderRegistry;
import CVS.auth2.TokenManager;
import CVS.ComponentsV2.ComponentPanel;
import CVS.quotes.ClientPortal;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.ColorRole;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.JXBrowserImpl;

import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.engine.RenderingMode;

import java.awt.BorderLayout;
import java.time.Duration;

/**
 * The browser pane in the client portal panel. The browser is created
 * on the JX context. After the browser has been created, the
 * authentication tokens are passed along and the browser navigates to
 * the client portal host.
 */
class ClientPortalBrowser extends ComponentPanel {

    /**
     * the browser; initially null.
     */
    private IBrowserImpl browser;

    /**
     * whether the browser has been created. Placement changes only
     * update the layout after that.
     */
    private boolean loaded = false;

    /**
     * the ground of the panel; the browser widget is shown only in the
     * fore ground.
     */
    private ColorRole placement;

    /**
     * The ground argument is not stored. Placement stays null until setPlacement is called.
     */
    public ClientPortalBrowser(ColorRole ground) {
        super();
        setLayout(new BorderLayout());
    }

    /**
     * creates the browser on the JX context.
     */
    public void initialize() {
        ContextRegistry cr = ContextRegistry.getOrCreateInstance();
        // Post the creation to the JX Browser execution context.
        cr.getContext("JX").post(new BrowserInitTask(this));
    }

    @Override
    public void destroy() {
        // When canClose() returns true, nothing is posted and super.destroy() is not called.
        if (canClose()) return;
        ContextRegistry cr = ContextRegistry.getOrCreateInstance();
        // Post the release to the JX Browser execution context.
        cr.getContext("JX").post(new BrowserReleaseTask(this));
        // The release is posted before this call, so it runs later on the JX context.
        super.destroy();
    }

    /**
     * Runs on the JX context. loaded is set even when creation fails; updateLayout then returns
     * early because browser is null.
     */
    final void createBrowser() {
        try {
            // Create a Browser instance.
            browser = new JXBrowserImpl(false, RenderingMode.HARDWARE_ACCELERATED);
            ClientPortal cp = ServiceLocator.getInstance().getSessionState().getClientPortal();
            String host = cp != null ? cp.getHost() : null;
            int port = cp != null ? cp.getPort() : 0;
            // Without a client portal host, the browser is still created but never navigates.
            if (host != null) {
                // authenticate the browser
                TokenManager tm = ProviderRegistry.getInstance().getProvider("primary");
                JwtToken authToken = tm != null ? tm.getToken() : null;
                if (authToken != null) {
                    // Store the access and refresh tokens in the
                    // local storage of the browser window.
                    String accessToken = authToken.getAccessToken();
                    String refreshToken = authToken.getRefreshToken();
                    // The callback runs before page scripts in each frame, so the tokens are in
                    // local storage when the page reads them. The token values are captured once,
                    // here.
                    browser.getInternalBrowser().set(InjectJsCallback.class, params -> {
                        params.frame().executeJavaScript(
                                "localStorage.setItem(\"kc_token\", \"" + jsString(accessToken) + "\");\n" +
                                "localStorage.setItem(\"kc_refreshToken\", \"" + jsString(refreshToken) + "\");");
                        return InjectJsCallback.Response.proceed();
                    });
                }

                String url = host;
                if (port > 0) url += ":" + String.valueOf(port);
                // Blocks the JX context for up to five seconds while the page loads.
                browser.getInternalBrowser().navigation().loadUrlAndWait(url, Duration.ofSeconds(5));
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "CP - init browser");
        }
        loaded = true;
    }

    /**
     * escapes a value for use inside a double quoted JavaScript string.
     */
    private static String jsString(String value) {
        if (value == null) return null;
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled.
        // Example: a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    final void releaseBrowser() {
        try {
            if (browser != null) {
                browser.release();
                browser = null;
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CP - release browser");
        }
    }

    final void updateLayout() {
        // Swing components must only be changed on the event thread. When this is called from the
        // JX context, it posts itself to that thread.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new LayoutUpdateTask(this));
            return;
        }

        // A local copy, because the field can be cleared on the JX context while this runs.
        IBrowserImpl browser = this.browser;
        if (browser == null) return;

        try {
            // Only the FORE ground shows the widget. Any other placement, including null, removes
            // it.
            if (placement == ColorRole.FORE) {
                add(browser.getContentPane());
            } else {
                remove(browser.getContentPane());
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CP - update layout");
        }
    }

    public void reload() {
        IBrowserImpl browser = this.browser;
        if (browser != null) {
            browser.reload();
        }
    }

    public void setPlacement(ColorRole ground) {
        if (placement == ground) return;
        placement = ground;
        // Before the browser exists, the placement is only stored. BrowserInitTask applies it
        // after creation.
        if (loaded) updateLayout();
    }
}
