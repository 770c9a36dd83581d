/*
 * Single right-aligned JLabel that renders a ListItem's name. The same label is returned for every
 * cell, and selection and focus are ignored.
 */
package CVS.H.algo.dialogs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

class ListItemLabelRenderer
        extends JLabel
        implements ListCellRenderer
{
    public ListItemLabelRenderer()
    {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public Component render(JList list, ListItem value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // A null value shows as empty text rather than failing.
        setText(value == null ? "" : value.getName());
        return this;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value1, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Any value that is not a ListItem throws ClassCastException here.
        ListItem value = (ListItem) value1;
        return render(list, value, index, isSelected, cellHasFocus);
    }


}
