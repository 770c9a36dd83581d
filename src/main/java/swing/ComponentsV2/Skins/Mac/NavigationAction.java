package swing.ComponentsV2.Skins.Mac;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Base for key actions that move the popup list's selection. Subclasses supply only the move
 * itself.
 */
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
        // The key is ignored while the combo is disabled or not on screen.
        if (!comboUI.comboBox.isEnabled() || !comboUI.comboBox.isShowing())
            return;

        // The first press only opens the popup; later presses move the selection.
        if (comboUI.comboBox.isPopupVisible())
            moveSelection(comboUI);
        else
            comboUI.comboBox.setPopupVisible(true);
    }

    abstract void moveSelection(CustomMacComboBoxUI comboUI);

}
