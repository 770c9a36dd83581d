/*
 * Captures a workspace tab at construction so that it can be recreated later. Its type code,
 * names, contract and internal mode go into an ApplicationKind, and its layout is written through
 * WorkspaceSettings to a file whose path is kept. Each frame's group settings are collected into
 * tabEntries. execute adds the tab back at the stored index, loads the saved layout into it,
 * refreshes the tabs and then passes tabEntries to the pane's frame layout store. release drops
 * the pane and the settings list, after which execute does nothing.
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
import CVS.workspace.Undoable;
import CVS.workspace.Workspace;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspacesPane;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

public class AddWorkspaceAction implements Undoable {

    private ApplicationKind workspaceInfo;
    private WorkspacesPane workspacePane;
    private String savedPath;
    private ObjectList tabEntries;

    private int index;

    public AddWorkspaceAction(WorkspacesPane pane, int index) {
        this.workspacePane = pane;
        this.index = index;
        WorkspaceDesktop ws = pane.getWorkspace(index);
        Contract contract = null;
        int workspaceType = 0;
        // The first matching instanceof test picks the type code, so a desktop that matches none
        // keeps code 0. Only a Workspace supplies a contract.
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

        workspaceInfo = new ApplicationKind((byte) workspaceType, ws.getDesktopName(), ws.getWorkspaceName(), contract, ws.getInternalMode());
        // This is null when the save fails; loadWorkspace then returns without touching the new
        // desktop.
        savedPath = WorkspaceSettings.getInstance().saveWorkspace(ws);
        Vector frames = ws.copyFrames();
        // A desktop without frames leaves tabEntries null, and restoreSettingsList later receives
        // that null.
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
        return "Add workspace " + workspaceInfo.getLabel() + " at index " + index;
    }

    @Override
    public void execute() {

        // release nulls the pane, so execute becomes a no-op.
        if (workspacePane == null) {
            return;
        }

        WorkspaceDesktop workW;
        workW = workspacePane.addWorkspaceAt(workspaceInfo, index);

        //use stored settings for the newly created workspace
        WorkspaceSettings.getInstance().loadWorkspace(savedPath, workW);
        workspacePane.refreshWorkspaceTabs();

        // Group settings are restored only after the workspace has been added, its layout loaded
        // and the tabs refreshed.
        FrameGroupManager ds = workspacePane.getFrameLayoutStore();
        if (ds != null) {
            ds.restoreSettingsList(tabEntries);
        }
    }

}
