package CVS.browser;

import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Queued on the "JX" context to create the browser of a browser pane.
 */
class CreateBrowserTask extends RunnableTask {

    final BrowserContentPane owner;
    final FlaggedBrowserDescriptor descriptor;

    CreateBrowserTask(BrowserContentPane owner, FlaggedBrowserDescriptor descriptor) {
        this.owner = Objects.requireNonNull(owner);
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() {
        owner.createBrowser(descriptor);
    }
}
