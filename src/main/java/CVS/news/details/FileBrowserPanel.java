/*
 * Shows a local file in an embedded browser with its address bar turned off. The browser is
 * created and released by tasks queued on the "JX" context. The constructor queues a
 * FileBrowserInitTask, which creates the browser and then has buildLayout and setFile run through
 * SwingUtils.invokeLater. dispose queues a FileBrowserReleaseTask. The panel listens to its own
 * browser, and after each page load a FileScrollTopTask scrolls the page back to the top.
 * Creation, layout and release catch Throwable and report it through ErrorReporter instead of
 * rethrowing.
 */
package CVS.news.details;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.BrowserHelper;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.TimerRegistry;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;

class FileBrowserPanel extends ComponentPanel implements ICVSBrowserImplListener {
    /**
     * Null until initBrowser succeeds and again after releaseBrowser, so code that uses it checks
     * for null first or relies on a catch.
     */
    IBrowserImpl browser;

    public FileBrowserPanel(File file) {
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new FileBrowserInitTask(this, file));
    }

    final void initBrowser() {
        try {
            FlaggedBrowserDescriptor options = new FlaggedBrowserDescriptor();
            options.enableAddressBar(false);
            browser = BrowserHelper.createBrowser(options);
            browser.addBrowserListener(this);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "News FILE - initialize");
        }
    }

    public void setFile(File file) {
        if (canClose()) {
            return;
        }
        try {
            // Before the browser exists, loading is deferred by queuing a FileBrowserLoadTask on
            // the "JX" context; loadFile there still does nothing if the browser was never
            // created.
            if (browser == null) {
                ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new FileBrowserLoadTask(this, file));
            } else {
                loadFile(file);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "News FILE - set the content in the pane");
        }
    }

    final void loadFile(File file) {
        if (browser != null) {
            try {
                // toURI().toURL() turns the path into a file: URL the browser can open.
                URL url = file.toURI().toURL();
                browser.setURL(url);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "News FILE - set file: " + file);
            }
            // Runs whenever a browser exists, even when setting the URL failed and was reported.
            browser.getInternalBrowser().resize(1, 1);
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // Release is queued on the "JX" context, like creation, before the Swing side is disposed.
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new FileBrowserReleaseTask(this));
        super.dispose();
    }

    final void releaseBrowser() {
        try {
            if (browser != null) {
                // The listener is removed before release so the browser no longer calls pageLoaded
                // here; nulling the field makes later loads and scroll checks skip it.
                browser.removeBrowserListener(this);
                browser.release();
                browser = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "News FILE - release");
        }
    }

    final void buildLayout() {
        try {
            setLayout(new BorderLayout());
            // If initBrowser failed, browser is null here; the exception is caught and reported,
            // and the panel stays empty.
            add(browser.getContentPane(), "Center");
            revalidate();
            repaint();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "News FILE - build layout");
        }
    }

    /**
     * Listener callbacks with nothing to do for a file view.
     */
    public void exitWindow() {}

    public void pageLoaded() {
        if (browser == null) {
            return;
        }
        // Scroll to the top shortly after the page has loaded
        FileScrollTopTask task = new FileScrollTopTask(this);
        // The scroll task is attached once to the default timer group with a delay value of 50;
        // the panel is then revalidated and repainted for the new page.
        TimerRegistry.getInstance().getDefaultGroup().attachOnce(task, 50L);
        revalidate();
        repaint();
    }

    public void pageLoading() {}
}
