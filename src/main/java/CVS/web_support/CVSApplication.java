package CVS.web_support;

import java.awt.Component;

/**
 * The window of the terminal that the browser windows opened by this package belong to: they are
 * owned by it and placed over it.
 */
public class CVSApplication {

    private static volatile Component activeWindow;

    private CVSApplication() {
    }

    public static void setActiveWindow(Component window) {
        activeWindow = window;
    }

    /** The window set last, or null. */
    public static Component getActiveWindow() {
        return activeWindow;
    }
}
