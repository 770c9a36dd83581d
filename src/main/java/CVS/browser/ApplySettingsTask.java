/*
 * Task that calls the owning browser pane's onRefresh2 when it runs; setupContent queues it on the
 * JX context.
 */
package CVS.browser;

import CVS.util.RunnableTask;

import java.util.Objects;

class ApplySettingsTask extends RunnableTask {

    final BrowserContentPane owner;

    ApplySettingsTask(BrowserContentPane owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.onRefresh2();
    }
}
