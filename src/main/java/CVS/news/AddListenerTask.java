/*
 * Attaches a browser listener to a WhatsNewBody from a queued task, for when the body's browser
 * may not exist yet at registration time.
 */
package CVS.news;

import CVS.util.RunnableTask;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

class AddListenerTask extends RunnableTask {
	final ICVSBrowserImplListener listener;
	final WhatsNewBody body;

	AddListenerTask(WhatsNewBody body, ICVSBrowserImplListener listener) {
		super();
		this.listener = listener;
		Objects.requireNonNull(body);
		this.body = body;
	}

	@Override
	protected void execute() {
		// A null browser here means creation failed or the browser was released; the listener is
		// then dropped, not retried.
		if (body.browser != null) {
			body.browser.addBrowserListener(listener);
		}
	}
}
