package CVS.workspace;

import CVS.ComponentsV2.SelectionListener;
import CVS.ComponentsV2.ToolsBar;

/**
 * On any selection, the main tool bar is rebuilt first and the font size updated after. The
 * selected bar itself is not used.
 */
class ReloadCallback implements SelectionListener {
    final WorkspacesFrame owner;

    /**
     * Creates the listener.
     * 
     * @param owner
     *            calling owner.
     */
    ReloadCallback(WorkspacesFrame owner) {
        this.owner = owner;
    }

    /**
     * Changes the view of task bar.
     */
    @Override
    public void onSelect(ToolsBar bar) {
        // Rebuild the main tool bar.
        owner.rebuildMainToolbar();
        // Update font size.
        owner.updateFontSize();
    }
}
