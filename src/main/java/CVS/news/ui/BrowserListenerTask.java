/*
 * Task that, when run, adds the given listener to the browser of a BodyHTMLPane, but only if that
 * pane currently has a browser.
 */
package CVS.news.ui;

import CVS.util.RunnableTask;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

class BrowserListenerTask extends RunnableTask {
	final ICVSBrowserImplListener listener;
	final BodyHTMLPane owner;

	BrowserListenerTask (final BodyHTMLPane owner, final ICVSBrowserImplListener listener) {
		super();
		this.listener = listener;
		// Only the owner is checked for null; a null listener is stored as given.
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute () {
		if(this.owner.browser != null)
			this.owner.browser.addBrowserListener(this.listener);
	}
}
