/*
 * Reacts when the acknowledgement page finishes loading by scheduling, after a delay, a
 * PageLoadedDelayTask that nudges the dialog's window size so the content is laid out again.
 */
package CVS.acknowledgement;

import CVS.util.TimerRegistry;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

class DialogBrowserListener implements ICVSBrowserImplListener
{
    final AcknowledgementDialog dialog;
    
    DialogBrowserListener(AcknowledgementDialog dialog)
    {
        this.dialog = Objects.requireNonNull(dialog);
    }
    
    @Override
    public void pageLoading()
    {
        // Nothing is required here
    }

    @Override
    public void pageLoaded()
    {
        // The delay gives the page time to render before the resize patch runs.
        final PageLoadedDelayTask task = new PageLoadedDelayTask(this);
        TimerRegistry.getInstance().getDefaultGroup().schedule(task, 600L);
    }


    @Override
    public void exitWindow()
    {
        // Nothing is required here
    }
}
