/*
 * Closes the external window that matches a saved ExternalFrameState. execute walks the windows of
 * the workspaces frame's manager and picks the first one whose title and active content frame type
 * equal the stored title and frame id. It then closes that window. Released state, a null manager
 * or no match leave everything unchanged.
 */
package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ExternalFrame2;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceManager;

import java.util.Iterator;

public class CloseExternalFrameAction implements Undoable {

    private ExternalFrameState frameState;

    public CloseExternalFrameAction(ExternalFrameState state) {
        this.frameState = state;
    }

    @Override
    public void release() {
        if (this.frameState != null) {
            this.frameState.release();
            this.frameState = null;
        }
    }

    @Override
    public String toString() {

        return "Close external frame: " + frameState.getTitle();
    }

    @Override
    public void execute() {
        if (frameState == null) {
            return;
        }

        WorkspaceManager frameManager = CVSApplication.getInstance().getWorkspacesFrame().frameMenuModel();

        if (frameManager == null) {
            return;
        }

        // find the external frame
        ExternalFrame2 frameToClose = null;
        for (Iterator iter = frameManager.iterateFrames(); iter.hasNext(); ) {
            ExternalFrame2 window = (ExternalFrame2) iter.next();

            // A window counts only when both its title and its active content's frame type match.
            if (window.getTitle().equals(this.frameState.getTitle()) && window.getActiveContent().getFrameType().equals(
                    this.frameState.getFrameId())) {
                frameToClose = window;
                break;
            }
        }

        if (frameToClose != null) {
            frameToClose.closeFrame("Closing Action", false);
        }
    }
}
