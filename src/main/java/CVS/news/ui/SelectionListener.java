/*
 * Tab listener that NewsTabPanel registers on its headlines tabbed pane. When a tab is added, it
 * attaches the panel's shared type-to-search key listener to the selected view. It then enables
 * Print and Send Email only if that view has a selected headline. Every other tab event is
 * ignored.
 */
package CVS.news.ui;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.quotes.AbstractDataset;
import CVS.tabs.ToolbarListener;

import java.util.Objects;

/**
 * Hooks up the selected view of the news tabs and updates the actions.
 */
class SelectionListener implements ToolbarListener {
    final NewsTabPanel owner;

    SelectionListener(NewsTabPanel panel) {
        Objects.requireNonNull(panel);
        owner = panel;
    }

    @Override
    public void onItemAdded(String tabName) {
        // With no selected view there is nothing to hook up, so both actions keep their current
        // state.
        if(owner.toolbar.getSelectedView() == null) {
            return;
        }
        owner.toolbar.getSelectedView().addKeyListener(owner.keyListener);
        AbstractDataset item = owner.toolbar.getSelectedView().getSelectedHeadline();
        ActionManager manager = owner.appContext.getActionModel();
        manager.setActionEnabled("Print", item != null);
        manager.setActionEnabled("Send Email", item != null);
    }

    @Override
    public void onItemSelected(String tabName) {
    }

    @Override
    public void onItemRenamed(String originalName, String newName) {
    }

    @Override
    public void onItemRemoved(String tabName) {
    }

    @Override
    public void onCleared() {
    }
}
