package CVS.web_support.WebBrowser.Browsers;

import CVS.web_support.WebBrowser.CVSHTTPParameters;
import CVS.web_support.XML.CVSXMLNode;

import com.teamdev.jxbrowser.browser.Browser;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.net.URL;

/**
 * An embedded browser as the terminal uses it: the page it shows, its history, its listeners and
 * its settings.
 */
public interface IBrowserImpl {

    /** The browser engine object behind this one. */
    Browser getInternalBrowser();

    /** The component that shows the page. */
    Component getContentPane();

    /** Puts an address bar above the page in the content pane, for a descriptor that wants one. */
    void showAddressBar();

    void addBrowserListener(ICVSBrowserImplListener listener);

    void removeBrowserListener(ICVSBrowserImplListener listener);

    void addMouseListener(MouseListener listener);

    void removeMouseListener(MouseListener listener);

    /** Loads the address, with the query parameters set on this browser. */
    void setURL(URL url);

    /** The address of the page shown, or null. */
    URL getURL();

    /** Shows the given HTML text as the page. */
    void setContent(String html);

    /** The HTML text of the page shown, or null. */
    String getContent();

    /** The query parameters sent with the next load. */
    CVSHTTPParameters getQueryParameters();

    /** The form parameters posted with the next load; with none the page is fetched with GET. */
    CVSHTTPParameters getPostParameters();

    /**
     * With true, requests name the Java runtime and the terminal's release in their User-Agent;
     * with false the browser's own user agent is sent.
     */
    void applyJavaUserAgent(boolean enabled);

    void reload();

    boolean canGoBack();

    boolean canGoForth();

    void goBack();

    void goForth();

    /** Loads the first page this browser was given. */
    void goHome();

    /** The settings of this browser as an element of that name. */
    CVSXMLNode getSettingsNode(String name);

    /** Applies settings made by getSettingsNode: the home page and the page to show. */
    void setSettingsNode(CVSXMLNode node);

    void clearCookies();

    void clearCacheStorage();

    /** Closes the browser; it cannot be used afterwards. */
    void release();
}
