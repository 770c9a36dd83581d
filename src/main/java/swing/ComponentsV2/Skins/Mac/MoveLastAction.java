package swing.ComponentsV2.Skins.Mac;

class MoveLastAction extends NavigationAction {

    private final CustomMacComboBoxUI comboUI5;

    MoveLastAction(CustomMacComboBoxUI comboUI5) {
        super(comboUI5);
        this.comboUI5 = comboUI5;
    }

    /* Moves the selection in the popup list to the last row */
    @Override
    void moveSelection(CustomMacComboBoxUI comboUI5) {
        // The size comes from the list's model. An empty model gives index -1.
        int size = comboUI5.getListBox().getModel().getSize();
        // For example, 8 items select index 7.
        comboUI5.getListBox().setSelectedIndex(size - 1);
        comboUI5.getListBox().ensureIndexIsVisible(size - 1);
    }
}
