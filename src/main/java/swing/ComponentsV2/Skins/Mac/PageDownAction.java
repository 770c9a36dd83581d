/*
 * Handles page down in the popup list. The first press jumps to the last visible row, and a
 * further press moves one page beyond it.
 */
package swing.ComponentsV2.Skins.Mac;

class PageDownAction extends NavigationAction {

    private final CustomMacComboBoxUI comboUI7;

    PageDownAction(CustomMacComboBoxUI comboUI7) {
        super(comboUI7);
        this.comboUI7 = comboUI7;
    }

    /* Selects the last visible row; if it is already selected, moves the selection one page down. */
    @Override
    void moveSelection(CustomMacComboBoxUI comboUI7) {
        int index = comboUI7.getListBox().getSelectedIndex();
        int lastIndex = comboUI7.getListBox().getLastVisibleIndex();
        // An empty list is left alone. This check comes before any cell bounds are read.
        if (comboUI7.getListBox().getModel().getSize() == 0)
            return;

        if (index != lastIndex) {
            comboUI7.getListBox().setSelectedIndex(lastIndex);
        } else {
            // The page size is the number of whole rows in view. For example, a 100-pixel view
            // with 20-pixel cells gives 5, so last index 7 moves to 12, clamped to the last row.
            int pageSize = comboUI7.getListBox().getVisibleRect().height / comboUI7.getListBox().getCellBounds(0, 0).height;
            int maxIndex = comboUI7.getListBox().getModel().getSize() - 1;
            int nextIndex = lastIndex + pageSize;

            if (nextIndex > maxIndex)
                nextIndex = maxIndex;
            comboUI7.getListBox().ensureIndexIsVisible(nextIndex);
            comboUI7.getListBox().setSelectedIndex(nextIndex);
        }
    }
}
