/*
 * Queued by the panel's dispose onto the browser context, where it detaches the panel as listener
 * and releases the browser.
 */
package CVS.acknowledgement;

import CVS.util.RunnableTask;

import java.util.Objects;

// Task to release the browser.
class ReleaseBrowserTask extends RunnableTask
{
    final AcknowledgementHtmlPanel owner;
    
    ReleaseBrowserTask(AcknowledgementHtmlPanel owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute()
    {
        this.owner.releaseBrowser();
    }
}
