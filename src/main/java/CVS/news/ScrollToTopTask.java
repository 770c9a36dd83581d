/*
 * Scheduled task that scrolls the body's loaded page back to its top-left corner by running
 * JavaScript in the browser's main frame.
 */
package CVS.news;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import com.teamdev.jxbrowser.frame.Frame;

import java.util.Objects;
import java.util.Optional;

class ScrollToTopTask extends ScheduledTask {
	final WhatsNewBody body;

	ScrollToTopTask(WhatsNewBody body) {
		super();
		Objects.requireNonNull(body);
		this.body = body;
	}

	@Override
	public void execute() {
		// Any failure, including a browser field already cleared to null before the task runs, is
		// reported rather than thrown.
		try {
			Optional<Frame> documentOptional = body.browser.getInternalBrowser().mainFrame();
			if (documentOptional.isPresent()) {
				documentOptional.get().executeJavaScript("window.scroll({top: 0, left: 0});");
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "WhatsNew - Page Loaded - execute");
		}
	}
}
