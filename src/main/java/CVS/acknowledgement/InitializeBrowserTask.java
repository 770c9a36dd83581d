/*
 * Runs on the browser context to create the panel's browser, then hands buildLayout to the Swing
 * thread, where the browser's content pane is added.
 */
package CVS.acknowledgement;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

// Task to initialize the browser.
class InitializeBrowserTask extends RunnableTask
{
    final AcknowledgementHtmlPanel owner;
    
    InitializeBrowserTask(AcknowledgementHtmlPanel owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute()
    {
        this.owner.initializeBrowser();
        SwingUtils.invokeLater(()->this.owner.buildLayout());
    }
}
