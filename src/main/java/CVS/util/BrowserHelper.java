/*
 * A static front over CVSInternetTools, with each method forwarding to it. The in-application
 * display methods first copy an active window from the main CVSApplication into the web_support
 * CVSApplication, so the browser opens against that window. The JX, JFX and JDIC support probes
 * are forwarded too, and the three browser-mode queries are derived from them.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.web_support.CVSInternetTools;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;

import java.awt.Component;

public class BrowserHelper {

    public static IBrowserImpl createBrowser(FlaggedBrowserDescriptor browserDescriptor) {
        IBrowserImpl browser = CVSInternetTools.create(browserDescriptor);
        // The Java user agent is switched on or off from the descriptor's enabled flag, so one
        // descriptor controls both creation and the agent setting.
        browser.applyJavaUserAgent(browserDescriptor.isEnabled());
        return browser;
    }

    public static void showBrowserInActiveWindowAndWait(FlaggedBrowserDescriptor browserDescriptor) {
        // The window has to be set before the display call, because displayBrowserAndWait receives
        // only the descriptor.
        CVS.web_support.CVSApplication.setActiveWindow(CVSApplication.getInstance().getActiveWindow2());
        CVSInternetTools.displayBrowserAndWait(browserDescriptor);
    }

    public static void showBrowserInActiveWindow(FlaggedBrowserDescriptor browserDescriptor) {
        showBrowserInWindow(CVSApplication.getInstance().getActiveWindow2(), browserDescriptor);
    }

    public static void showBrowserInWindow(Component activeWindow, FlaggedBrowserDescriptor browserDescriptor) {
        // Same order as above: the window is recorded first because displayBrowser receives only
        // the descriptor.
        CVS.web_support.CVSApplication.setActiveWindow(activeWindow);
        CVSInternetTools.displayBrowser(browserDescriptor);
    }

    public static void openOsBrowser(FlaggedBrowserDescriptor browserDescriptor) {
        CVSInternetTools.openOSBrowser(browserDescriptor);
    }

    public static void openOsBrowserAndWait(FlaggedBrowserDescriptor browserDescriptor) {
        CVSInternetTools.openOSBrowserAndWait(browserDescriptor);
    }

    public static void cleanUp() {
        CVSInternetTools.cleanUp();
    }

    public static void cleanUpFor(FlaggedBrowserDescriptor browserDescriptor) {
            CVSInternetTools.cleanUp(browserDescriptor);
    }

    public static boolean isJxSupported() {
        return CVSInternetTools.isJX_supported();
    }

    public static boolean isJfxSupported() {
        return CVSInternetTools.isJFX_supported();
    }

    public static boolean isJdicSupported() {
        return CVSInternetTools.isJDIC_supported();
    }

    public static String getVersion() {
        return CVSInternetTools.version();
    }

    /** The terminal runs inside a browser page. This build runs only as a desktop program. */
    public static boolean isBrowserModeEmbedded() {
        return false;
    }

    /** The terminal runs as a kiosk page. This build runs only as a desktop program. */
    public static boolean isBrowserModeKiosk() {
        return false;
    }

    /** No kind of embedded browser can be made here. */
    public static boolean isBrowserModeDisabled() {
        // Example: if only JFX is supported this returns false. It is true only when all three
        // probes report no support.
        return !isJxSupported() && !isJfxSupported() && !isJdicSupported();
    }

}
