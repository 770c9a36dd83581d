/*
 * Shows an HTML string in an embedded browser with its address bar turned off. The constructor
 * queues an HtmlBrowserInitTask on the "JX" context, which creates the browser and then has
 * buildLayout and setHtml run through SwingUtils.invokeLater. dispose queues an
 * HtmlBrowserReleaseTask on the same context. After each page load an HtmlScrollTopTask scrolls
 * back to the top. Unlike the file view, setHtml does not check canClose, and loadHtml has no
 * catch of its own.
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

class HtmlBrowserPanel extends ComponentPanel implements ICVSBrowserImplListener {
    /**
     * Null until initBrowser succeeds and again after releaseBrowser; loadHtml and pageLoaded skip
     * their work while it is null.
     */
    IBrowserImpl browser;

    public HtmlBrowserPanel(String html) {
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new HtmlBrowserInitTask(this, html));
    }

    final void initBrowser() {
        try {
            FlaggedBrowserDescriptor options = new FlaggedBrowserDescriptor();
            options.enableAddressBar(false);
            browser = BrowserHelper.createBrowser(options);
            browser.addBrowserListener(this);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "News HTML - initialize");
        }
    }

    public void setHtml(String html) {
        try {
            if (browser == null) {
                // With no browser yet, the markup is carried by an HtmlBrowserLoadTask queued on
                // the "JX" context; loadHtml there still does nothing if creation failed.
                ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new HtmlBrowserLoadTask(this, html));
            } else {
                loadHtml(html);
            }
        } catch (Throwable e) {
            // The report text includes the full markup that failed.
            ErrorReporter.report(e, getClass(), "News HTML - for text: " + html);
        }
    }

    final void loadHtml(String html) {
        if (browser != null) {
            // Failures here propagate to the caller: setHtml catches and reports them, while a
            // call from HtmlBrowserLoadTask lets them escape execute. resize(1, 1) follows every
            // successful setContent.
            browser.setContent(html);
            browser.getInternalBrowser().resize(1, 1);
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // Release is queued on the "JX" context, like creation, before the Swing side is disposed.
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new HtmlBrowserReleaseTask(this));
        super.dispose();
    }

    final void releaseBrowser() {
        try {
            if (browser != null) {
                // Removing the listener first stops pageLoaded calls from the released browser;
                // nulling the field makes later loads skip it.
                browser.removeBrowserListener(this);
                browser.release();
                browser = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "News HTML - release");
        }
    }

    final void buildLayout() {
        try {
            setLayout(new BorderLayout());
            // A null browser after failed creation throws here; the error is caught and reported,
            // and the panel stays empty.
            add(browser.getContentPane(), "Center");
            revalidate();
            repaint();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "News HTML - build layout");
        }
    }

    public void exitWindow() {}

    public void pageLoaded() {
        if (browser == null) {
            return;
        }
        // Scroll to the top shortly after the page has loaded
        HtmlScrollTopTask task = new HtmlScrollTopTask(this);
        // Attached once to the default timer group with a delay value of 50, then the panel is
        // revalidated and repainted.
        TimerRegistry.getInstance().getDefaultGroup().attachOnce(task, 50L);
        revalidate();
        repaint();
    }

    public void pageLoading() {}
}
