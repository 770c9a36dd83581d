package CVS.ComponentsV2.toolbar;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs on the event thread the toolbar rebuild that ToolBar.scheduleRebuild queued.
 */
class RebuildTask extends RunnableTask {
    final ToolBar owner;

    RebuildTask(ToolBar owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        owner.runScheduledRebuild();
    }
}
