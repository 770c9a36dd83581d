package CVS.web_support.WebBrowser.Browsers;

import CVS.util.ErrorReporter;
import CVS.web_support.CVSCustomRelease;
import CVS.web_support.CVSInternetTools;
import CVS.web_support.WebBrowser.CVSHTTPParameters;
import CVS.web_support.XML.CVSXMLNode;
import CVS.xml.XmlNode;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.BrowserClosing;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.LinkedList;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * IBrowserImpl on a JxBrowser browser and its Swing view. All browsers share one engine, so they
 * share the profile and its cookies. Loads are remembered for going back and forth; listeners hear
 * when a load starts and ends, and when the browser closes.
 */
public class JXBrowserImpl implements IBrowserImpl {

    private static Engine engine;

    private final Browser browser;
    private final BrowserView view;
    private final RenderingMode renderingMode;
    private final boolean popupsEnabled;
    private final CopyOnWriteArrayList<ICVSBrowserImplListener> listeners = new CopyOnWriteArrayList<>();
    private final CVSHTTPParameters parameters = new CVSHTTPParameters();
    private final CVSHTTPParameters postParameters = new CVSHTTPParameters();
    private final LinkedList<URL> back = new LinkedList<>();
    private final LinkedList<URL> forth = new LinkedList<>();
    private URL home;
    private URL current;
    private String content;
    private JPanel pane;

    /**
     * @param popupsEnabled whether pages may open windows of their own
     * @param renderingMode how the view is drawn
     */
    public JXBrowserImpl(boolean popupsEnabled, RenderingMode renderingMode) {
        this.popupsEnabled = popupsEnabled;
        this.renderingMode = renderingMode;
        this.browser = new Browser(engine());
        this.view = new BrowserView(browser);
        browser.navigation().on(NavigationFinished.class, event -> firePageLoaded());
        browser.on(BrowserClosing.class, event -> fireExitWindow());
    }

    /** The engine of all the browsers, made with the first. */
    private static synchronized Engine engine() {
        if (engine == null) engine = new Engine();
        return engine;
    }

    public RenderingMode getRenderingMode() {
        return renderingMode;
    }

    public boolean isPopupsEnabled() {
        return popupsEnabled;
    }

    @Override
    public Browser getInternalBrowser() {
        return browser;
    }

    @Override
    public Component getContentPane() {
        return pane != null ? pane : view;
    }

    /**
     * The bar shows the address being loaded; an address typed in (http:// when it names no
     * scheme) is loaded on Enter.
     */
    @Override
    public void showAddressBar() {
        URL loaded = getURL();
        JTextField field = new JTextField(loaded == null ? "" : loaded.toString());
        field.addActionListener(e -> {
            String text = field.getText().trim();
            if (text.isEmpty()) return;
            try {
                setURL(new URL(text.contains("://") ? text : "http://" + text));
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "Browser - address: " + text);
            }
        });
        addBrowserListener(new ICVSBrowserImplListener() {
            public void pageLoading() {
                URL url = getURL();
                SwingUtilities.invokeLater(() -> field.setText(url == null ? "" : url.toString()));
            }

            public void pageLoaded() {
            }

            public void exitWindow() {
            }
        });
        pane = new JPanel(new BorderLayout());
        pane.add(field, BorderLayout.NORTH);
        pane.add(view, BorderLayout.CENTER);
    }

    @Override
    public void addBrowserListener(ICVSBrowserImplListener listener) {
        if (listener != null) listeners.add(listener);
    }

    @Override
    public void removeBrowserListener(ICVSBrowserImplListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addMouseListener(MouseListener listener) {
        view.addMouseListener(listener);
    }

    @Override
    public void removeMouseListener(MouseListener listener) {
        view.removeMouseListener(listener);
    }

    @Override
    public void setURL(URL url) {
        if (url == null) return;
        if (CVSCustomRelease.isUse_localBrowser_forPDF() && url.getPath().toLowerCase().endsWith(".pdf")) {
            load(url);
            return;
        }
        synchronized (this) {
            if (current != null) back.addLast(current);
            forth.clear();
            if (home == null) home = url;
        }
        load(url);
    }

    @Override
    public synchronized URL getURL() {
        return current;
    }

    @Override
    public void setContent(String html) {
        firePageLoading();
        synchronized (this) {
            content = html;
        }
        browser.mainFrame().ifPresent(frame -> frame.loadHtml(html));
        firePageLoaded();
    }

    @Override
    public synchronized String getContent() {
        if (content != null) return content;
        Optional<Frame> frame = browser.mainFrame();
        return frame.isPresent() ? frame.get().html() : null;
    }

    @Override
    public CVSHTTPParameters getQueryParameters() {
        return parameters;
    }

    @Override
    public CVSHTTPParameters getPostParameters() {
        return postParameters;
    }

    @Override
    public void applyJavaUserAgent(boolean enabled) {
        browser.userAgent(enabled ? "Mozilla/5.0 (Java " + System.getProperty("java.version") + ") "
                + CVSCustomRelease.getInstance().getUserAgentSuffix() : null);
    }

    @Override
    public void reload() {
        URL url = getURL();
        if (url != null) load(url);
    }

    @Override
    public synchronized boolean canGoBack() {
        return !back.isEmpty();
    }

    @Override
    public synchronized boolean canGoForth() {
        return !forth.isEmpty();
    }

    @Override
    public void goBack() {
        URL url;
        synchronized (this) {
            if (back.isEmpty()) return;
            url = back.removeLast();
            if (current != null) forth.addFirst(current);
        }
        load(url);
    }

    @Override
    public void goForth() {
        URL url;
        synchronized (this) {
            if (forth.isEmpty()) return;
            url = forth.removeFirst();
            if (current != null) back.addLast(current);
        }
        load(url);
    }

    @Override
    public void goHome() {
        URL url;
        synchronized (this) {
            url = home;
        }
        setURL(url);
    }

    /**
     * The element has the children url_home and url_current, each holding its address as text.
     */
    @Override
    public synchronized CVSXMLNode getSettingsNode(String name) {
        XmlNode node = new XmlNode(name);
        XmlNode homeNode = new XmlNode("url_home");
        homeNode.setCdata(home == null ? "" : home.toString());
        node.addChild(homeNode);
        XmlNode currentNode = new XmlNode("url_current");
        currentNode.setCdata(current == null ? "" : current.toString());
        node.addChild(currentNode);
        return new CVSXMLNode(node);
    }

    @Override
    public void setSettingsNode(CVSXMLNode settings) {
        if (settings == null) return;
        XmlNode node = settings.getNode();
        try {
            XmlNode homeNode = node.getChild("url_home");
            if (homeNode != null && homeNode.getValue() != null && !homeNode.getValue().isEmpty()) {
                synchronized (this) {
                    home = new URL(homeNode.getValue());
                }
            }
            XmlNode currentNode = node.getChild("url_current");
            if (currentNode != null && currentNode.getValue() != null && !currentNode.getValue().isEmpty()) {
                setURL(new URL(currentNode.getValue()));
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Browser - apply settings");
        }
    }

    @Override
    public void clearCookies() {
        CookieStore store = browser.profile().cookieStore();
        for (Cookie cookie : store.cookies()) {
            store.delete(cookie);
        }
    }

    @Override
    public void clearCacheStorage() {
        browser.engine().httpCache().clear();
    }

    @Override
    public void release() {
        browser.close();
        listeners.clear();
    }

    /**
     * Loads the address with the query parameters added, posting the post parameters when there
     * are any; the browser tells of the end of the load. A PDF document goes to the operating
     * system's browser when the release says so.
     */
    private void load(URL url) {
        String address = url.toString();
        if (!parameters.isEmpty()) {
            address += (url.getQuery() == null ? "?" : "&") + parameters.toQuery();
        }
        if (CVSCustomRelease.isUse_localBrowser_forPDF() && url.getPath().toLowerCase().endsWith(".pdf")) {
            CVSInternetTools.openOSBrowser(address);
            return;
        }
        synchronized (this) {
            current = url;
            content = null;
        }
        firePageLoading();
        LoadUrlParams.Builder request = LoadUrlParams.newBuilder(address);
        if (!postParameters.isEmpty()) {
            request.postData(postParameters.toQuery());
        }
        browser.navigation().loadUrl(request.build());
    }

    private void firePageLoading() {
        for (ICVSBrowserImplListener l : listeners) {
            try {
                l.pageLoading();
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Browser - page loading");
            }
        }
    }

    private void firePageLoaded() {
        for (ICVSBrowserImplListener l : listeners) {
            try {
                l.pageLoaded();
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Browser - page loaded");
            }
        }
    }

    private void fireExitWindow() {
        for (ICVSBrowserImplListener l : listeners) {
            try {
                l.exitWindow();
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Browser - exit window");
            }
        }
    }
}
