package swing.ComponentsV2.Skins.Mac;

/**
 * Jumps to row 0 whatever the current selection, and scrolls it into view.
 */
class MoveFirstAction extends NavigationAction {

    private final CustomMacComboBoxUI comboUI4;

    MoveFirstAction(CustomMacComboBoxUI comboUI4) {
        super(comboUI4);
        this.comboUI4 = comboUI4;
    }

    /* Moves the selection in the popup list to the first row */
    @Override
    void moveSelection(CustomMacComboBoxUI comboUI4) {
        comboUI4.getListBox().setSelectedIndex(0);
        comboUI4.getListBox().ensureIndexIsVisible(0);
    }
}
