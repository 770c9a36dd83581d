package CVS.browser;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Queued by BrowserContentPane.dispose() to release the browser on the "JX" context.
 */
class ReleaseBrowserTask extends RunnableTask {

    final BrowserContentPane owner;

    ReleaseBrowserTask(BrowserContentPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        owner.refresh();
    }
}
