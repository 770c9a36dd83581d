/*
 * Applies deferred maximized states. pendingMaximized maps each MaximizedState to an ObjectList of
 * ContentFrames. execute sets that state on every listed frame, releases each list and then clears
 * the map. WorkspaceSettings.loadWorkspace builds the map and schedules this task with
 * SwingUtils.invokeLater.
 */
package CVS.M.undo;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;
import CVS.workspace.ContentFrame;
import CVS.workspace.MaximizedState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MaximizedStateRestorer extends RunnableTask {

    private HashMap pendingMaximized;

    public MaximizedStateRestorer(WorkspaceSettings settings, HashMap pendingMaximized) {
        super();
        this.pendingMaximized = pendingMaximized;
    }

    @Override
    public void execute() {
        for (Map.Entry entry : (Set<Map.Entry>) this.pendingMaximized.entrySet()) {
            MaximizedState extendedState = (MaximizedState) entry.getKey();
            ObjectList list = (ObjectList) entry.getValue();
            for (int j = 0; j < list.size(); ++j) {
                ContentFrame f = (ContentFrame) list.get(j);
                f.setExtendedState(extendedState);
            }
            list.release();
        }
        this.pendingMaximized.clear();
    }
}
