/*
 * Shows a news body as HTML in an embedded browser that is created lazily on the "JX" context. The
 * constructor queues an init task there, which creates the browser and then lays out its content
 * pane on the Swing event thread. Until the browser field is set, setText hands its text to the
 * same context instead of writing it directly; once it is set, the text goes straight to
 * setContent. release queues a matching teardown task on that context. Page-load events schedule a
 * scroll back to the top, and expansion events force a resize and reload of the current content.
 */
package CVS.news.body;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.splitpane.ExpansionListener;
import CVS.util.BrowserHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.TimerRegistry;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.awt.BorderLayout;

public class BodyHTMLPane extends ComponentPanel
        implements ExpansionListener, ICVSBrowserImplListener {

    // === Fields ===

    IBrowserImpl browser;
    /**
     * Kept in a field so releaseBrowser can remove exactly the listener instance that initBrowser
     * added.
     */
    private BodyHTMLPaneAncestorAdapter ancestorListener;

    // === Construction & Disposal ===

    public BodyHTMLPane() {
        // NOTE: Getting background instance of browser - then lazy loading when needed
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new BodyHTMLPaneInitTask(this));
    }

    // === Construction Helpers ===

    final void initBrowser() {
        try {
            FlaggedBrowserDescriptor stats = new FlaggedBrowserDescriptor();
            // The browser is created without an address bar, since only the body content is shown.
            stats.enableAddressBar(false);
            browser = BrowserHelper.createBrowser(stats);
            // Registers this pane for the browser's callbacks, so pageLoaded below runs after each
            // load.
            browser.addBrowserListener(this);
            // Keeps the embedded browser sized to its content pane.
            ancestorListener = new BodyHTMLPaneAncestorAdapter(this);
            addAncestorListener(ancestorListener);
        } catch (Throwable t) {
            // Any failure is reported and swallowed; if creation failed, browser stays null, later
            // setText calls keep being queued, and setContent ignores them.
            ErrorReporter.report(t, getClass(), "BodyHTMLPane - init");
        }
    }

    /**
     * Runs on the Swing thread after initBrowser; with a null browser the dereference below ends
     * in the catch and is only reported.
     */
    final void buildLayout() {
        try {
            setLayout(new BorderLayout());
            add(browser.getContentPane(), BorderLayout.CENTER);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "BodyHTMLPane - buildLayout");
        }
    }

    // === Construction & Disposal ===

    @Override
    public void release() {
        // Returns at once when canClose() is true; otherwise the browser teardown is queued on the
        // JX context before the superclass release runs.
        if (canClose()) return;
        ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new BodyHTMLPaneReleaseTask(this));
        super.release();
    }

    // === Disposal Helpers ===

    final void releaseBrowser() {
        try {
            // The null checks let this run for a browser that was never created or was already
            // released; the listener is removed before release so no callbacks reach this pane
            // from a browser being torn down.
            if (browser != null) {
                browser.removeBrowserListener(this);
                browser.release();
                browser = null;
            }
            if (ancestorListener != null) {
                removeAncestorListener(ancestorListener);
                ancestorListener = null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "BodyHTMLPane.release");
        }
    }

    // === set Content ===

    public void setText(String data) {
        try {
            if (browser == null) {
                // The queued task calls setContent, which checks browser again when it runs, so
                // text queued while creation fails is dropped.
                ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new BodyHTMLPaneSetTextTask(this, data));
            } else setContent(data);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "BodyHTMLPane.setText() - for text: " + data);
        }
    }

    // === Support Routine ===

    final void setContent(String text) {
        // Shared by setText and the queued set-text task; it does nothing while the browser is
        // null.
        if (browser != null) {
            browser.setContent(text);
            // NOTE: Fake out a resize
            browser.getInternalBrowser().resize(1, 1);
        }
    }

    // ===  ExpansionListener Implementation ===

    @Override
    public void expansionChanged(boolean expanded) {
        if (browser != null) {
            if (expanded) { // going from collapsed to expanded
                try {
                    // fake a resize, then reload the current content
                    browser.getInternalBrowser().resize(1, 1);
                    // Null or empty content is not reloaded; only non-empty content is set again
                    // after the resize.
                    if (browser.getContent() != null && !browser.getContent().isEmpty())
                        browser.setContent(browser.getContent());
                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "BodyHTMLPane.eventStatusChanged() - ");
                }
            }
        }
    }

    // ===  ICVSBrowserImplListener Implementation ===

    public void exitWindow() {
    }

    public void pageLoading() {
    }

    public void pageLoaded() {
        // After releaseBrowser has set browser to null, late load events are ignored.
        if (browser == null) return;
        // scroll the loaded page back to the top after a short delay
        ScrollToTopTask task = new ScrollToTopTask(this);
        // The scroll task is attached with a delay of 50; it reads pane.browser itself when it
        // runs.
        TimerRegistry.getInstance().getDefaultGroup().attachOnce(task, 50L);
        revalidate();
        repaint();
    }
}
