/*
 * Scrolls a BodyHTMLPane's loaded page to its top-left corner by running a script in the browser's
 * main frame; pageLoaded schedules it after each load.
 */
package CVS.news.body;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import com.teamdev.jxbrowser.frame.Frame;

import java.util.Objects;
import java.util.Optional;

class ScrollToTopTask extends ScheduledTask {
    final BodyHTMLPane pane;

    ScrollToTopTask(BodyHTMLPane pane) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void execute() {
        try {
            // If the pane was released between scheduling and running, browser is null here; the
            // exception is caught and reported.
            Optional<Frame> frame = pane.browser.getInternalBrowser().mainFrame();
            // Without a main frame nothing is run.
            if (frame.isPresent()) {
                frame.get().executeJavaScript("window.scroll({top: 0, left: 0});");
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "BodyHTMLPane.pageLoaded().new CVSTimerTask() {...}.execute() - ");
        }
    }
}
