/*
 * Scheduled 50 after a page loads in AcknowledgementHtmlPanel, it runs a script in the browser's
 * main frame that scrolls the page to its top-left corner.
 */
package CVS.acknowledgement;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import com.teamdev.jxbrowser.frame.Frame;

import java.util.Objects;
import java.util.Optional;

// After some delay on page load cause the browser window to scroll to the top.
class ScrollToTopTask extends ScheduledTask
{
    final AcknowledgementHtmlPanel owner;
    ScrollToTopTask(AcknowledgementHtmlPanel owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute()
    {
        try
        {
            // If the browser was released in the meantime, browser is null and the catch below
            // reports the exception.
            Optional<Frame> frame = this.owner.browser.getInternalBrowser().mainFrame();
            // Without a main frame, nothing is scrolled.
            if(frame.isPresent())
                frame.get().executeJavaScript("window.scroll({top: 0, left: 0});");
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t,this.getClass(), "Acknowledgement HTML - page loaded");
        }
    }
}
