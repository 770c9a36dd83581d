/*
 * Shows list or combo entries that are RenderingItem objects by their label text, and leaves all
 * other styling to the default list renderer.
 */
package CVS.timesales;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ItemCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // A value of any other type gets the renderer back as it is, still holding whatever the
        // previous call set.
        if (!(value instanceof RenderingItem)) {
            return (this);
        }
        RenderingItem item = (RenderingItem)value;
        return (super.getListCellRendererComponent(list, item.getLabel(), index, isSelected, cellHasFocus));
    }
}
