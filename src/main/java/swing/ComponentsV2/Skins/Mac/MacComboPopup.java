/*
 * Sets up the combo's popup list with no border around it. The list is white, and its selected row
 * uses the combo UI's hover colour. All other popup behaviour is BasicComboPopup's.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

@SuppressWarnings("rawtypes")
class MacComboPopup extends BasicComboPopup {

    private final CustomMacComboBoxUI comboUI;

    MacComboPopup(CustomMacComboBoxUI comboUI, JComboBox box) {
        super(box);
        this.comboUI = comboUI;
    }

    @Override
    protected void configurePopup() {
        super.configurePopup();
        // Runs after the superclass setup so the empty border replaces the one that setup
        // installs.
        setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    protected void configureList() {
        super.configureList();
        list.setBackground(Color.WHITE);
        list.setSelectionBackground(CustomMacComboBoxUI.HOVER_BACKGROUND);
    }
}
