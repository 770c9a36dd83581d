/*
 * Handles page up in the popup list. The first press jumps to the first visible row, and a further
 * press moves one page above it.
 */
package swing.ComponentsV2.Skins.Mac;

class PageUpAction extends NavigationAction {

    private final CustomMacComboBoxUI comboUI6;

    PageUpAction(CustomMacComboBoxUI comboUI6) {
        super(comboUI6);
        this.comboUI6 = comboUI6;
    }

    /* Selects the first visible row; if it is already selected, moves the selection one page up. */
    @Override
    void moveSelection(CustomMacComboBoxUI comboUI6) {
        int index = comboUI6.getListBox().getSelectedIndex();
        int firstIndex = comboUI6.getListBox().getFirstVisibleIndex();

        if (index != firstIndex) {
            comboUI6.getListBox().setSelectedIndex(firstIndex);
        } else if (comboUI6.getListBox().getModel().getSize() > 0) {
            // For example, a 100-pixel view with 20-pixel cells is a 5-row page. First index 12
            // moves to 7, while first index 3 gives -2, which is clamped to 0.
            int prevIndex = firstIndex - comboUI6.getListBox().getVisibleRect().height / comboUI6.getListBox().getCellBounds(0, 0).height;
            if (prevIndex < 0)
                prevIndex = 0;
            comboUI6.getListBox().ensureIndexIsVisible(prevIndex);
            comboUI6.getListBox().setSelectedIndex(prevIndex);
        }
    }
}
