package swing.ComponentsV2.Skins.Mac;

class MoveDownAction extends NavigationAction {

    private final CustomMacComboBoxUI comboUI2;

    MoveDownAction(CustomMacComboBoxUI comboUI2) {
        super(comboUI2);
        this.comboUI2 = comboUI2;
    }

    /* Moves the selection in the popup list one row down and scrolls it into view. */
    @Override
    public void moveSelection(CustomMacComboBoxUI comboUI2) {
        int i = comboUI2.getListBox().getSelectedIndex();
        // Nothing happens on the last row or with an empty model. With no selection (-1), the
        // first row is selected.
        if (i < comboUI2.getComboBox().getModel().getSize() - 1) {
            comboUI2.getListBox().setSelectedIndex(i + 1);
            comboUI2.getListBox().ensureIndexIsVisible(i + 1);
        }
        // The combo box is repainted even when the selection did not move.
        comboUI2.getComboBox().repaint();
    }
}
