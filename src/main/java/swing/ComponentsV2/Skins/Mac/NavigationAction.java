/*
 * Base for the combo's keyboard navigation actions. Disabled or hidden combos ignore the key. The
 * first press opens the popup, and later presses delegate to the subclass's moveSelection.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

abstract class NavigationAction extends AbstractAction {

    final CustomMacComboBoxUI comboUI;

    /* Constructors */
    NavigationAction(CustomMacComboBoxUI comboUI) {
        super();
        this.comboUI = comboUI;
    }

    // Action //

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!comboUI.getComboBox().isEnabled() || !comboUI.getComboBox().isShowing())
            return;

        // Moving is done only while the popup is visible, so a closed popup never changes the
        // selection.
        if (comboUI.getComboBox().isPopupVisible())
            moveSelection(comboUI);
        else
            comboUI.getComboBox().setPopupVisible(true);
    }

    abstract void moveSelection(CustomMacComboBoxUI comboUI);

}
