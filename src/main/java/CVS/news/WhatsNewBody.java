/*
 * Panel hosting an embedded browser that is created, given URLs and released through tasks on the
 * "JX" context, while its layout is built on the Swing thread. The constructor queues
 * LoadBrowserTask. Until initialize has set the browser field, loadUrl and addListener queue
 * SetUrlTask and AddListenerTask instead of calling the browser directly. The body listens to its
 * own browser and scrolls each loaded page to the top. destroy queues ReleaseBrowserTask, which
 * detaches and releases the browser and clears the field.
 */
package CVS.news;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.BrowserHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.TimerRegistry;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.awt.BorderLayout;
import java.net.URL;

class WhatsNewBody extends ComponentPanel implements ICVSBrowserImplListener {
	IBrowserImpl browser;

	public WhatsNewBody() {
		super();
		ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new LoadBrowserTask(this));
	}

	/**
	 * Runs on the JX context; a failure leaves browser null, which the null checks below treat as
	 * no browser.
	 */
	final void initialize() {
		try {
			FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();
			descriptor.enableAddressBar(false);
			browser = BrowserHelper.createBrowser(descriptor);
			browser.addBrowserListener(this);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "WhatsNewBody - initialize");
		}
	}

	public void loadUrl(URL url) {
		if (canClose()) {
			return;
		}

		try {
			if (browser == null) {
				// With no browser yet, the URL is handed to a queued task instead of being
				// dropped.
				ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new SetUrlTask(this, url));
			}
			else {
				setBrowserUrl(url);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "News - set the content in the HTML pane");
		}
	}

	final void setBrowserUrl(URL url) {
		if (browser != null) {
			try {
				browser.setURL(url);
			}
			catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "Whats News dialog - Body HTML pane - set URL");
			}
			// The 1x1 resize runs even when setURL threw, since the exception is caught above.
			browser.getInternalBrowser().resize(1, 1);
		}
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}

		// Release is queued on the same JX context that created the browser, while the panel
		// itself is destroyed right away.
		ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new ReleaseBrowserTask(this));
		super.destroy();
	}

	final void releaseBrowser() {
		try {
			if (browser != null) {
				browser.removeBrowserListener(this);
				browser.release();
				// Clearing the field makes later calls such as removeListener and pageLoaded skip
				// the browser.
				browser = null;
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "WhatsNewBody - release");
		}
	}

	final void buildLayout() {
		try {
			setLayout(new BorderLayout());
			// If initialize failed, browser is null; the resulting exception is reported and the
			// panel stays empty.
			add(browser.getContentPane(), BorderLayout.CENTER);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "WhatsNewBody - build layout");
		}
	}

	public void addListener(ICVSBrowserImplListener listener) {
		if (canClose()) {
			return;
		}

		if (browser == null) {
			ContextRegistry.getOrCreateInstance().getContext("JX").enqueue(new AddListenerTask(this, listener));
		}
		else {
			browser.addBrowserListener(listener);
		}
	}

	public void removeListener(ICVSBrowserImplListener listener) {
		if (browser != null) {
			browser.removeBrowserListener(listener);
		}
	}

	public void exitWindow() {
	}

	public void pageLoaded() {
		if (browser == null) {
			return;
		}

		ScrollToTopTask scrollTask = new ScrollToTopTask(this);
		// The scroll is deferred 50 ms on the default timer group instead of running inside the
		// load callback.
		TimerRegistry.getInstance().getDefaultGroup().schedule(scrollTask, 50L);
	}

	public void pageLoading() {
	}
}
