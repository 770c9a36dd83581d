/*
 * Toolbar listener that acts only when an item is added. It then refreshes the owner's display and
 * calculations, resets every tab's view, and refreshes the greeks bar. Selection, removal, rename
 * and clear events are ignored.
 */
package CVS.ui.options;

import CVS.tabs.ToolbarListener;

import java.util.Objects;

class ViewSelectionListener implements ToolbarListener {
    final OptionsContentPane owner;

        ViewSelectionListener(OptionsContentPane owner) {
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void onItemSelected(String item) {

        }

        @Override
        public void onItemAdded(String nameAdded) {
            owner.refreshMinimal();
            owner.refreshCalculations();


            OptionsView ov = (OptionsView) owner.tabPane.getSelectedComponent();
            for (int i = 0; i < owner.tabPane.getTabCount(); i++) {
                OptionsView view = (OptionsView) owner.tabPane.getComponentAt(i);
                // Only the selected view keeps updating: with three tabs and tab 1 selected, tabs
                // 0 and 2 are paused. Each view is also bound to the contract field again and has
                // its table sorting reset.
                view.setUpdatesPaused(view != ov);
                view.getStrikesTable().setContractSource(owner.contractField);
                view.resetTablesSorting();
            }
            owner.greeksBar.refresh();
        }

        @Override
        public void onItemRemoved(String nameRemoved) {

        }

        @Override
        public void onItemRenamed(String oldName, String newName) {

        }

        @Override
        public void onCleared() {

        }
    }
