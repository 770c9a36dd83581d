package swing.ComponentsV2.Skins.Mac;

class MoveUpAction extends NavigationAction {

    private final CustomMacComboBoxUI comboUI3;

    MoveUpAction(CustomMacComboBoxUI comboUI3) {
        super(comboUI3);
        this.comboUI3 = comboUI3;
    }

    /* Moves the selection in the popup list one row up and scrolls it into view. */
    @Override
    void moveSelection(CustomMacComboBoxUI comboUI3) {
        int i = comboUI3.getListBox().getSelectedIndex();
        // Nothing happens on row 0 or with no selection (-1).
        if (i > 0) {
            comboUI3.getListBox().setSelectedIndex(i - 1);
            comboUI3.getListBox().ensureIndexIsVisible(i - 1);
        }
        // The combo box is repainted even when the selection did not move.
        comboUI3.getComboBox().repaint();
    }
}
