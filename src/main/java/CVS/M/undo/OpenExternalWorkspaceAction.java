/*
 * Captures a workspace so that it can be reopened. Its type code, names and contract go into an
 * ApplicationKind with the internal mode fixed to false. Its layout is saved through
 * WorkspaceSettings, and each frame's group settings are collected in tabEntries. execute adds the
 * workspace to the pane and loads the saved layout into it. When the pane has a frame layout
 * store, execute also registers an OpenExternalWorkspaceTask that restores tabEntries into that
 * store.
 */
package CVS.M.undo;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.M.linked.FrameGroupManager;
import CVS.workspace.ApplicationKind;
import CVS.workspace.ChartLinkedDesktopPane;
import CVS.workspace.ContentFrame;
import CVS.workspace.MobileDesktopFrameManager;
import CVS.workspace.QuoteMonitorWindow;
import CVS.workspace.UndoManager;
import CVS.workspace.Undoable;
import CVS.workspace.Workspace;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspacesPane;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/**
 * Undo action for opening an external workspace.
 */
public class OpenExternalWorkspaceAction implements Undoable {

    private ApplicationKind workspaceInfo;
    private WorkspacesPane workspacePane;
    private String savedPath;
    /**
     * This field is package-visible because OpenExternalWorkspaceTask reads it when the task runs;
     * the list is not copied at registration.
     */
    ObjectList tabEntries;

    public OpenExternalWorkspaceAction(WorkspacesPane pane, WorkspaceDesktop ws) {
        this.workspacePane = pane;
        Contract contract = null;
        int workspaceType = 0;
        if (ws instanceof ChartLinkedDesktopPane) {
            workspaceType = 2;
        } else if (ws instanceof Workspace) {
            workspaceType = 1;
            contract = ((Workspace) ws).getContract();
        } else if (ws instanceof MobileDesktopFrameManager) {
            workspaceType = 3;
        } else if (ws instanceof QuoteMonitorWindow) {
            workspaceType = 4;
        }

        // Unlike AddWorkspaceAction, the mode argument here is always false rather than taken from
        // the desktop.
        workspaceInfo = new ApplicationKind((byte) workspaceType, ws.getDesktopName(), ws.getWorkspaceName(), contract, false);
        savedPath = WorkspaceSettings.getInstance().saveWorkspace(ws);
        Vector frames = ws.copyFrames();
        // tabEntries stays null for a desktop with no frames.
        if ((frames != null) && (frames.size() > 0)) {
            tabEntries = new ObjectList(frames.size());
            for (Iterator iter = frames.iterator(); iter.hasNext();) {
                ContentFrame frame = (ContentFrame) iter.next();
                XmlNode settings = FrameGroupManager.createGroupSettings(frame);
                tabEntries.add(settings);
            }
        }
    }

    @Override
    public void release() {
        workspacePane = null;
        if (tabEntries != null) {
            tabEntries.release();
            tabEntries = null;
        }
    }

    @Override
    public String toString() {
        return "Open external workspace " + workspaceInfo.getLabel();
    }

    @Override
    public void execute() {

        if (workspacePane == null) {
            return;
        }
        WorkspaceDesktop wkDesktop = workspacePane.addWorkspace(workspaceInfo);

        //use stored settings for the newly created workspace
        WorkspaceSettings.getInstance().loadWorkspace(savedPath, wkDesktop);

        FrameGroupManager ds = workspacePane.getFrameLayoutStore();
        if (ds != null) {
            // Group settings are handed to a registered task instead of being restored directly,
            // as AddWorkspaceAction does.
            UndoManager.ensureInstance().registerUndoAction(new OpenExternalWorkspaceTask(this, ds));
        }
    }
}
