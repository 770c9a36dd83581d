/*
 * Connects TabListener callbacks to the tab handler. Activation goes straight to the tabbed pane,
 * closing removes each index through the handler, and renaming reports whether the tab's name
 * really changed.
 */
package CVS.news.tabs;

import CVS.ComponentsV2.tabs.TabListener;

import java.util.Objects;

class TabActionsAdapter implements TabListener {

    final TabActionsHandler owner;

    TabActionsAdapter(TabActionsHandler owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void activateTab(int index) {

        owner.tabs.activateTab(index);
    }

    @Override
    public boolean closeTabs(int[] indexes) {

        boolean hasClosedTabs = false;

        // Indexes are removed one by one in array order; the result is true whenever the array is
        // not empty.
        for (int i = 0; i < indexes.length; i++) {
            int index = indexes[i];
            owner.removeTab(index);
            hasClosedTabs = true;
        }

        return hasClosedTabs;
    }

    @Override
    public boolean renameTab(int index) {

        String currentTabName = owner.tabs.getTabName(index);

        owner.renameTab(index);

        String newTabName = owner.tabs.getTabName(index);

        // Comparing the names before and after the dialog gives false when it was cancelled or the
        // name was kept.
        return !currentTabName.equals(newTabName);
    }

}
