package CVS.news.details;

import CVS.ComponentsV2.EmbeddedPanel;
import CVS.util.BrowserFactory;
import CVS.util.BrowserOptions;
import CVS.util.ErrorLog;
import CVS.util.ExecutorRegistry;
import CVS.util.Timers;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;

/**
 * Shows a local file in an embedded browser. The browser is created, loaded and released on the
 * "JX" executor, and layout is done on the Swing thread.
 */
class FileBrowserPanel extends EmbeddedPanel implements ICVSBrowserImplListener {
    IBrowserImpl browser;

    public FileBrowserPanel(File file) {
        // The browser does not exist yet, so the panel stays empty until the init task builds the
        // layout.
        ExecutorRegistry.getInstance().getExecutor("JX").execute(new FileBrowserInitTask(this, file));
    }

    final void initBrowser() {
        try {
            BrowserOptions options = new BrowserOptions();
            options.enableAddressBar(false);
            browser = BrowserFactory.create(options);
            browser.addBrowserListener(this);
        } catch (Throwable e) {
            ErrorLog.log(e, getClass(), "News FILE - initialize");
        }
    }

    public void setFile(File file) {
        if (canClose()) {
            return;
        }
        try {
            // With no browser yet, the load goes to the "JX" executor. loadFile still does nothing
            // there if browser is still null.
            if (browser == null) {
                ExecutorRegistry.getInstance().getExecutor("JX").execute(new FileBrowserLoadTask(this, file));
            } else {
                loadFile(file);
            }
        } catch (Throwable e) {
            ErrorLog.log(e, getClass(), "News FILE - set the content in the pane");
        }
    }

    final void loadFile(File file) {
        if (browser != null) {
            try {
                URL url = file.toURI().toURL();
                browser.setURL(url);
            } catch (Throwable e) {
                ErrorLog.log(e, getClass(), "News FILE - set file: " + file);
            }
            browser.getInternalBrowser().resize(1, 1);
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // The browser is released on the "JX" executor, not on the calling thread.
        ExecutorRegistry.getInstance().getExecutor("JX").execute(new FileBrowserReleaseTask(this));
        super.dispose();
    }

    final void releaseBrowser() {
        try {
            if (browser != null) {
                browser.removeBrowserListener(this);
                browser.release();
                // Clearing the field turns a second release and any later load into a no-op.
                browser = null;
            }
        } catch (Throwable e) {
            ErrorLog.log(e, getClass(), "News FILE - release");
        }
    }

    final void buildLayout() {
        try {
            setLayout(new BorderLayout());
            // This throws if the browser was never created. The error is logged and the panel
            // stays empty.
            add(browser.getContentPane(), "Center");
            revalidate();
            repaint();
        } catch (Throwable e) {
            ErrorLog.log(e, getClass(), "News FILE - build layout");
        }
    }

    public void exitWindow() {}

    public void pageLoaded() {
        if (browser == null) {
            return;
        }
        // Scroll to the top shortly after the page has loaded
        FileScrollTopTask task = new FileScrollTopTask(this);
        // The task reads browser again when it fires 50 ms later on the shared timer.
        Timers.getInstance().getTimer().schedule(task, 50L);
        revalidate();
        repaint();
    }

    public void pageLoading() {}
}
