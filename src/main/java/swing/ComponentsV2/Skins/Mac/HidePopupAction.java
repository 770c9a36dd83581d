/*
 * Closes an open combo popup as a cancel. The event source must be the JComboBox itself, which
 * notifies popup listeners of the cancel before the popup is hidden.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

class HidePopupAction extends AbstractAction {

    private final CustomMacComboBoxUI comboUI;

    HidePopupAction(CustomMacComboBoxUI comboUI) {
        super();
        this.comboUI = comboUI;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JComboBox comboBox = (JComboBox)e.getSource();
        comboBox.firePopupMenuCanceled();
        comboBox.setPopupVisible(false);
    }

    @Override
    public boolean isEnabled() {
        // Reports disabled while the popup is closed, so Swing leaves the keystroke unconsumed for
        // other bindings.
        return comboUI.getComboBox().isPopupVisible() && super.isEnabled();
    }
}
