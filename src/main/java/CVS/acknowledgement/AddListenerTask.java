/*
 * Adds a browser listener on the browser context once the panel's browser exists;
 * AcknowledgementHtmlPanel queues this task when addListener is called before its browser is
 * created.
 */
package CVS.acknowledgement;

import CVS.util.RunnableTask;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

// Task to add the listener
class AddListenerTask extends RunnableTask
{
    final ICVSBrowserImplListener listener;
    final AcknowledgementHtmlPanel owner;
    
    AddListenerTask(AcknowledgementHtmlPanel owner, ICVSBrowserImplListener listener)
    {
        this.listener = listener;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute()
    {
        // Initialization may have failed and left browser null, in which case the listener is
        // dropped.
        if(this.owner.browser != null)
            this.owner.browser.addBrowserListener(this.listener);
    }
}
