package CVS.web_support.WebBrowser.Browsers;

/**
 * The kinds of browser a page can be shown in.
 */
public enum EBrowserImplType {
    /** The embedded JxBrowser. */
    JX,
    /** The JavaFX web view. */
    JFX,
    /** The browser of the operating system, reached through desktop integration. */
    JDIC
}
