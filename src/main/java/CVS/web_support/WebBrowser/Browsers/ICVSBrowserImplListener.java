package CVS.web_support.WebBrowser.Browsers;

/**
 * Told of the page events of an embedded browser.
 */
public interface ICVSBrowserImplListener {

    /** A page starts to load. */
    void pageLoading();

    /** A page has loaded. */
    void pageLoaded();

    /** The browser window closes. */
    void exitWindow();
}
