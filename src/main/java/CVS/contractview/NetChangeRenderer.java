/*
 * Striped renderer that colours a cell by the sign of its text, using the negative net-change
 * colour for a leading minus sign and the positive colour for anything else.
 */
package CVS.contractview;

import java.awt.Component;

import javax.swing.JTable;

class NetChangeRenderer extends StripedCellRenderer {
    public NetChangeRenderer(LookSettings theme) {
        this(theme, null);
    }

    /**
     * grid is optional; the single-argument constructor passes null.
     */
    public NetChangeRenderer(LookSettings theme, CVS.text.CellGrid grid) {
        super(theme, grid);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Null values keep whatever foreground the superclass set.
        if (value == null) {
            return component;
        }
        LookSettings theme = getTheme();
        String s = value.toString();
        // Only the first character is checked. For example, "-0.25" is treated as negative, while
        // "0.00", "+1" and the empty string all get the positive colour.
        boolean negativeIndicator = false;
        if (s.length() > 0) {
            char first = s.charAt(0);
            if (first == '-') {
                negativeIndicator = true;
            }
        }

        if (negativeIndicator) {
            component.setForeground(theme.getColor(ThemeColor.DATA_NEGATIVE_NET_CHANGE));
        } else {
            component.setForeground(theme.getColor(ThemeColor.DATA_POSITIVE_NET_CHANGE));
        }

        return component;
    }
}
