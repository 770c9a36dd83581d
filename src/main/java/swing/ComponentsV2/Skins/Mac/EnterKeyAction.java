/*
 * Handles Enter in the combo's text field. When the popup is open, it commits the highlighted item
 * through the combo UI and selects the field's text. Otherwise it passes the event unchanged to
 * the fallback action given at construction.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;

class EnterKeyAction extends AbstractAction {

    private final JTextField textField;
    private final Action fallbackAction;

    private final CustomMacComboBoxUI comboUI;

    /* Constructors */
    EnterKeyAction(CustomMacComboBoxUI comboUI, JTextField textField, Action fallbackAction) {
        super();
            this.textField = textField;
        this.fallbackAction = fallbackAction;
        this.comboUI = comboUI;
    }

    // Action //

    @Override
    public void actionPerformed(ActionEvent e) {
        if (comboUI.getComboPopup().isVisible()) {
            comboUI.triggerSelectionEvent(e);
            // With all text selected, the next typed key replaces the committed value instead of
            // appending to it.
            textField.selectAll();
        } else
            fallbackAction.actionPerformed(e);
    }
}
