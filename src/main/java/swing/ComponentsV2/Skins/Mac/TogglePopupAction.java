/*
 * Toggles the combo popup from the keyboard. Closing it commits the list's highlighted row as the
 * combo's selection.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

class TogglePopupAction extends AbstractAction {

    private final CustomMacComboBoxUI comboUI;

    /* Constructors */
    TogglePopupAction(CustomMacComboBoxUI comboUI) {
        super();
        this.comboUI = comboUI;
    }

    // Action //

    @Override
    public void actionPerformed(ActionEvent e) {
        JComboBox comboBox = (JComboBox)e.getSource();

        if (!comboBox.isEnabled())
            return;

        // Editable combos ignore the toggle and leave the key to their text field.
        if (comboBox.isEditable())
            return;

        if (comboBox.isPopupVisible()) {
            // The list's highlighted row becomes the selection before the popup closes. An index
            // of -1 clears the selection.
            comboBox.setSelectedIndex(comboUI.getComboPopup().getList().getSelectedIndex());
            comboBox.setPopupVisible(false);
        } else
            comboBox.setPopupVisible(true);
    }
}
