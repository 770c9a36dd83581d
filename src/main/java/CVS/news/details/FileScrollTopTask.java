/*
 * Scheduled task that scrolls the panel's page to the top by running a window.scroll script in the
 * browser's main frame, if one is present. If the panel's browser has been released by then, the
 * null access is caught and reported like any other failure.
 */
package CVS.news.details;

import CVS.util.ScheduledTask;
import CVS.util.ErrorReporter;

import com.teamdev.jxbrowser.frame.Frame;

import java.util.Optional;

class FileScrollTopTask extends ScheduledTask {
    final FileBrowserPanel panel;

    FileScrollTopTask(FileBrowserPanel panel) {
        this.panel = panel;
    }

    @Override
    public void execute() {
        try {
            Optional optional = panel.browser.getInternalBrowser().mainFrame();
            if (optional.isPresent()) {
                ((Frame) optional.get()).executeJavaScript("window.scroll({top: 0, left: 0});");
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "News FILE - page loaded");
        }
    }
}
