/*
 * A task that, when run, passes the owning action's tabEntries to restoreSettingsList on the given
 * frame group manager, reading the list at run time.
 */
package CVS.M.undo;

import CVS.M.linked.FrameGroupManager;
import CVS.util.RunnableTask;

class OpenExternalWorkspaceTask extends RunnableTask {

    final FrameGroupManager pane;
    final OpenExternalWorkspaceAction owner;

    OpenExternalWorkspaceTask(OpenExternalWorkspaceAction owner, FrameGroupManager pane) {
        super();
        this.pane = pane;
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.pane.restoreSettingsList(owner.tabEntries);
    }
}
