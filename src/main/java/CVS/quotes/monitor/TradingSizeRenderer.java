/*
 * Renders trading size combo entries by their label. Any value that is not a TradingSizeItem, such
 * as null, returns the renderer as it is, without updating text or selection colors.
 */
package CVS.quotes.monitor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class TradingSizeRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (!(value instanceof TradingSizeItem)) {
            return this;
        }
        TradingSizeItem optionItem = (TradingSizeItem) value;
        return super.getListCellRendererComponent(list, optionItem.getLabel(), index, isSelected, cellHasFocus);
    }
}
