/*
 * Keeps a FrameStatus snapshot of a desktop. On execute it looks the desktop up again by its
 * workspace key and reapplies the snapshot, doing nothing if the key or the desktop is gone.
 */
package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.FrameStatus;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;
import CVS.workspace.WorkspacesFrame;

public class AutoArrangeAction implements Undoable {

    private FrameStatus arrangeHolder;

    public AutoArrangeAction(WorkspaceDesktop ws) {
        arrangeHolder = new FrameStatus(ws);
    }

    @Override
    public void release() {
        arrangeHolder.release();
    }

    @Override
    public String toString() {
        // The label shows ON or OFF from the held FrameStatus.
        return "Auto-arrange " + ( arrangeHolder.getAutoArrange()? "ON": "OFF");
    }

    @Override
    public void execute() {
        WorkspaceKey workspaceInfo = arrangeHolder.getWorkspaceKey();

        if( workspaceInfo == null ) {
            return;
        }

        CVSApplication app = CVSApplication.getInstance();
        WorkspacesFrame wf = app.getWorkspacesFrame();
        WorkspaceDesktop ws = wf.getDesktop(workspaceInfo);

        if( ws == null ) {
            return;
        }

        arrangeHolder.applyStatus(ws);
    }
}
