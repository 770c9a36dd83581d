/*
 * Renders each PriceUnit in the unit combo, centered, as the text QuantityPanel.unitLabel gives
 * for it, such as '%' for percentage or the contract currency code. Other values go to the default
 * renderer unchanged.
 */
package CVS.order.entry4;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingConstants;

class UnitsRenderer extends DefaultListCellRenderer {

    final QuantityPanel panel;

    UnitsRenderer(QuantityPanel quantityPanel) {
        super();
        
        Objects.requireNonNull(quantityPanel);
        
        panel = quantityPanel;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        if (value instanceof PriceUnit) {
            
            // The label depends on the panel's current contract, so currency text follows the last
            // setContract.
            value = panel.unitLabel((PriceUnit) value);
        }

        setHorizontalAlignment(SwingConstants.CENTER);

        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
