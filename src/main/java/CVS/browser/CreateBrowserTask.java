package CVS.browser;

import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Queued on the "JX" context to create the browser of a browser pane, then to put its view (or the
 * placeholder) into the pane on the Swing thread.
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
        SwingUtils.invokeLater(() -> {
            owner.onHide2();
            owner.contentPanel.revalidate();
        });
    }
}
