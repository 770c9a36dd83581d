/*
 * Scheduled task that scrolls a BodyHTMLPane's page back to its top-left corner by running
 * JavaScript in the main frame, if one exists.
 */
package CVS.news.ui;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import com.teamdev.jxbrowser.frame.Frame;

import java.util.Objects;
import java.util.Optional;

class ScrollToTopTask extends ScheduledTask {
	final BodyHTMLPane owner;

	ScrollToTopTask (final BodyHTMLPane owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void execute () {
		// Any failure, including a missing browser, is reported instead of thrown.
		try {
			final Optional<Frame> mainFrame = this.owner.browser.getInternalBrowser().mainFrame();
			if(mainFrame.isPresent()) {
				mainFrame.get().executeJavaScript("window.scroll({top: 0, left: 0});");
			}
		} catch (final Throwable x) {
			ErrorReporter.report(x, this.getClass(), "BodyHTMLPane.pageLoaded().new CVSTimerTask() {...}.execute() - ");
		}
	}
}
