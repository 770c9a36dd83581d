/*
 * Repaints the combo box once the adapter reports it was added to an ancestor, so it is drawn
 * after being placed in a visible hierarchy.
 */
package swing.ComponentsV2.Skins.Mac;

import javax.swing.event.AncestorEvent;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;

class ComboAncestorListener extends AncestorListenerAdapter {

    private final CustomMacComboBoxUI comboUI;

    @Override
    public void handleAdded(AncestorEvent event) {
        comboUI.getComboBox().repaint();
    }

    ComboAncestorListener(CustomMacComboBoxUI comboUI) {
        this.comboUI = comboUI;
    }
}
