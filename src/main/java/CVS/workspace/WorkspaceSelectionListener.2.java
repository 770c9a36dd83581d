package CVS.workspace;

import CVS.ComponentsV2.SelectionListener;
import CVS.ComponentsV2.ToolsBar;

import java.util.Objects;

class WorkspaceSelectionListener implements SelectionListener {

    final ExternalWorkspace owner;

    WorkspaceSelectionListener(ExternalWorkspace owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void onSelect(ToolsBar toolsBarEntry) {

        // Any selection refreshes the whole toolbar, whichever entry was chosen.
        owner.refreshToolbar();
    }
}
