/*
 * Commits the popup's highlighted item through the combo UI's triggerSelectionEvent, but only
 * while the popup is shown.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TriggerSelectionAction extends AbstractAction {

    private final CustomMacComboBoxUI comboUI;

    /* Constructors */
    TriggerSelectionAction(CustomMacComboBoxUI comboUI) {
        super();
        this.comboUI = comboUI;
    }

    // Action //

    @Override
    public void actionPerformed(ActionEvent e) {
        comboUI.triggerSelectionEvent(e);
    }

    @Override
    public boolean isEnabled() {
        // Reports disabled while the popup is closed, so the key is not consumed then.
        return comboUI.getComboBox().isPopupVisible() && super.isEnabled();
    }
}
