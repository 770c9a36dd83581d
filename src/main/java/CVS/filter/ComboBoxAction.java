/*
 * Reapplies the panel's filter text on a combo box action event, but only when the panel has a
 * model and the selected item's text differs from the last applied text.
 */
package CVS.filter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ComboBoxAction implements ActionListener {
    final FilterComboBox comboBox;

    ComboBoxAction(FilterComboBox comboBox) {
        super();
        this.comboBox = Objects.requireNonNull(comboBox);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (comboBox.panel.model == null) {
            return;
        }

        Object item = comboBox.getSelectedItem();

        // Comparing with lastText stops a repeated event for the same item from re-running the
        // filter.
        if ((item != null) && (!item.toString().equals(comboBox.lastText))) {
            comboBox.panel.applyFilterText();
            comboBox.lastText = item.toString();
        }
    }
}
