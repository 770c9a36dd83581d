/*
 * Handles focus loss for the combo. It clears the UI's focus flag, closes the popup only when the
 * loss is permanent, and repaints. Finally, it tells accessibility clients the FOCUSED state was
 * removed.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.event.FocusEvent;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.swing.plaf.basic.BasicComboBoxUI;

class MacFocusHandler extends BasicComboBoxUI.FocusHandler {

    private final CustomMacComboBoxUI comboUI;

    MacFocusHandler(CustomMacComboBoxUI comboUI) {
        // FocusHandler is an inner class of BasicComboBoxUI, so it must be bound to that UI
        // instance through comboUI.super().
        comboUI.super();
        this.comboUI = comboUI;
    }

    @Override
    public void focusLost(FocusEvent e) {

        comboUI.setHasFocus(false);

        // On a temporary loss, such as another window briefly taking focus, the popup stays open.
        if (!e.isTemporary())
            comboUI.setPopupVisible(comboUI.getComboBox(), false);

        comboUI.getComboBox().repaint();

        AccessibleContext ac = comboUI.getComboBox().getAccessibleContext();

        if (ac != null)
            ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY, AccessibleState.FOCUSED, null);
    }
}
