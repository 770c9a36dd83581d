package CVS.web_support.WebBrowser.Browsers;

import com.teamdev.jxbrowser.engine.RenderingMode;

/**
 * Makes the embedded browsers. Of the kinds of browser, this build embeds JxBrowser alone: the
 * JavaFX web view has no implementation here, and the operating system's browser shows pages in
 * its own windows.
 */
public class BrowserImplFactory {

    private BrowserImplFactory() {
    }

    /** Whether a browser of that kind can be embedded here. */
    public static boolean isSupported(EBrowserImplType type) {
        if (type != EBrowserImplType.JX) return false;
        try {
            Class.forName("com.teamdev.jxbrowser.browser.Browser");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A browser of the first kind that can be embedded.
     *
     * @param popupsEnabled whether its pages may open windows of their own
     * @param owner the name of the code that asks for it, given in the error when none can be made
     */
    public static IBrowserImpl createSupportedBrowserImpl(boolean popupsEnabled, String owner) {
        for (EBrowserImplType type : EBrowserImplType.values()) {
            if (isSupported(type)) return createBrowserImpl(type, popupsEnabled, owner);
        }
        throw new UnsupportedOperationException("No embedded browser is supported here (asked by " + owner + ")");
    }

    /**
     * A browser of that kind, or of the first kind supported when that one is not (or is null).
     */
    public static IBrowserImpl createBrowserImpl(EBrowserImplType type, boolean popupsEnabled, String owner) {
        if (type == null || !isSupported(type)) return createSupportedBrowserImpl(popupsEnabled, owner);
        return new JXBrowserImpl(popupsEnabled, RenderingMode.HARDWARE_ACCELERATED);
    }
}
