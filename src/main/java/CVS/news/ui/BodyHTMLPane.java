/*
 * Hosts an embedded browser, built without an address bar, that shows HTML news bodies inside a
 * panel. The browser is not built in the constructor; a ReloadTask is posted to the "JX" context
 * instead. Calls that arrive while browser is still null are posted to that same context as tasks
 * (SetBodyTextTask, BrowserListenerTask) rather than dropped. createBrowser must run before
 * buildLayout, because the layout adds the browser's content pane. The pane listens to its own
 * browser, so each pageLoaded callback schedules a ScrollToTopTask 50 ms later.
 */
package CVS.news.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.BrowserHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.TimerRegistry;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.awt.BorderLayout;

class BodyHTMLPane extends ComponentPanel implements ICVSBrowserImplListener {
    /**
     * Null until createBrowser succeeds and again after releaseBrowser; the public entry points
     * test it to choose between acting now and posting a task.
     */
    IBrowserImpl browser;

    public BodyHTMLPane() {
        // Defer building the browser panel until the task is executed on the "JX" context
        ContextRegistry.getOrCreateInstance().getContext("JX").post(new ReloadTask(this));
    }

    @Override
    public void dispose() {
        // When canClose() is true, dispose returns at once: no task is posted and super.dispose is
        // not called.
        if (canClose()) return;

        ContextRegistry.getOrCreateInstance().getContext("JX").post(new PageLoadTask(this));

        super.dispose();
    }

    final void createBrowser() {
        try {
            // create a browser without an address bar
            FlaggedBrowserDescriptor optionsWanted = new FlaggedBrowserDescriptor();
            optionsWanted.enableAddressBar(false);
            // If createBrowser throws, the field keeps its previous value and the error is only
            // reported, so callers go on seeing no browser.
            browser = BrowserHelper.createBrowser(optionsWanted);
            // Registering this pane is what routes the pageLoaded and pageLoading callbacks here.
            browser.addBrowserListener(this);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "News - create the HTML pane");
        }
    }

    final void releaseBrowser() {
        try {
            if (browser != null) {
                // The listener is removed before release and the field is nulled afterwards, so
                // later calls such as setBodyText fall back to posting tasks and applyBodyText
                // does nothing.
                browser.removeBrowserListener(this);
                browser.release();
                browser = null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "BodyHTMLPane.release");
        }
    }

    final void buildLayout() {
        try {
            setLayout(new BorderLayout());
            // Needs browser to be set; with browser null this call throws, and the catch reports
            // it instead of building a layout.
            add(browser.getContentPane(), BorderLayout.CENTER);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "News - buildLayout");
        }
    }

    public void addBrowserListener(ICVSBrowserImplListener toAdd) {
        if (canClose()) return;

        // Without a browser, the listener is wrapped in a BrowserListenerTask for the "JX"
        // context, so it is attached later rather than lost.
        if (browser == null)
            ContextRegistry.getOrCreateInstance().getContext("JX").post(new BrowserListenerTask(this, toAdd));
        else
            browser.addBrowserListener(toAdd);
    }

    public void removeBrowserListener(ICVSBrowserImplListener toRemove) {
        if (browser != null) browser.removeBrowserListener(toRemove);
    }

    public void setBodyText(String bodyText) {
        // Once canClose() reports true, new body text is ignored.
        if (canClose()) return;

        try {
            // the browser may not be created yet, so apply the body text once it is
            if (browser == null) {
                ContextRegistry.getOrCreateInstance().getContext("JX").post(new SetBodyTextTask(this, bodyText));
            } else {
                applyBodyText(bodyText);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "News - set the content in the HTML pane");
        }
    }

    final void applyBodyText(String bodyText) {
        if (browser != null) {
            browser.setContent(bodyText);
            browser.getInternalBrowser().resize(1, 1);
        }
    }

    public void exitWindow() {
        // no implementation
    }

    public void pageLoaded() {
        // With no browser there is no page to scroll, so nothing is scheduled.
        if (browser == null) return;
        // run the task after 50 ms
        ScrollToTopTask task = new ScrollToTopTask(this);
        TimerRegistry.getInstance().getDefaultGroup().schedule(task, 50L);
    }

    public void pageLoading() {
    }
}
