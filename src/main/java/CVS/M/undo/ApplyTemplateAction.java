/*
 * Snapshots a desktop's frame status, its current template and its auto-arrange flag so they can
 * be reapplied. execute resolves the desktop again from the stored workspace key through the
 * application's workspaces frame and applies the template if one was kept. It then sets
 * auto-arrange on the main frame for an internal desktop, or on the matching external window
 * otherwise, and finally reapplies the frame status.
 */
package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ExternalWorkspace;
import CVS.workspace.FrameStatus;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;
import CVS.workspace.WorkspaceTemplate;
import CVS.workspace.WorkspacesFrame;

public class ApplyTemplateAction implements Undoable {

    private FrameStatus templateHolder;
    private WorkspaceTemplate template;
    private boolean autoArrange;

    public ApplyTemplateAction(WorkspaceDesktop ws) {
        templateHolder = new FrameStatus(ws);
        template = ws.getCurrentTemplate();

        // verify if the template currently set is valid.
        if ((template != null) && (template.getFrameCount() != ws.getFrameCount())) {
            template = null;
        }

        autoArrange = ws.isAutoArrange();
    }

    @Override
    public void release() {
        templateHolder.release();
        template = null;
    }

    @Override
    public String toString() {
        return "Apply template";
    }

    @Override
    public void execute() {
        WorkspaceKey workspaceInfo = templateHolder.getWorkspaceKey();

        if (workspaceInfo == null) {
            return;
        }

        CVSApplication app = CVSApplication.getInstance();
        WorkspacesFrame wf = app.getWorkspacesFrame();
        WorkspaceDesktop ws = wf.getDesktop(workspaceInfo);

        if (ws == null) {
            return;
        }

        if (template != null) {
            ws.applyTemplate(template);
        }

        // Internal desktops take the arrange mode from the workspaces frame. External ones take it
        // from their own window, if one is found.
        if (ws.getInternalMode()) {
            wf.setAutoArrange(autoArrange);
        } else {
            ExternalWorkspace exW = wf.findExternalWorkspace(ws);

            if (exW != null) {
                exW.setAutoArrangeMode(autoArrange);
            }
        }

        // The saved status is applied after the template and arrange mode, so it is the last thing
        // written to the desktop.
        templateHolder.applyStatus(ws);
    }
}
