/*
 * Mirrors keyboard focus in the combo UI's shared border: gaining or losing focus sets the
 * border's focused flag, then repaints the component that fired the event so the change shows.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class BorderFocusListener implements FocusListener {

    private final CustomMacComboBoxUI comboUI;

    BorderFocusListener(CustomMacComboBoxUI comboUI) {
        this.comboUI = comboUI;
    }

    @Override
    public void focusGained(FocusEvent e) {
        comboUI.border.setFocused(true);
        e.getComponent().repaint();
    }

    @Override
    public void focusLost(FocusEvent e) {
        comboUI.border.setFocused(false);
        e.getComponent().repaint();
    }
}
