/*
 * Renderer shared by every OrderTable cell; it takes alignment and colours from OrderTableModel by
 * column name and swaps in the fixed selection colours on selected rows.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class OrderTableCellRenderer extends DefaultTableCellRenderer {

    final OrderTable table;

    OrderTableCellRenderer(OrderTable table) {
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean hasFocus, int row, int column) {
        OrderTableModel tm = (OrderTableModel)t.getModel();
        int alignment = 2;
        // Model codes 0, 1 and 2 map to the Swing constants LEFT, RIGHT and CENTER; any other code
        // keeps LEFT.
        switch (tm.getAlignment(table.getColumnName(column))) {
            case 0:
                alignment = 2;
                break;
            case 1:
                alignment = 4;
                break;
            case 2:
                alignment = 0;
        }

        String col = table.getColumnName(column);
        Color foreground = tm.getForeground(row, col);
        this.setForeground(selected ? OrderTable.SELECTED_FOREGROUND : foreground);
        Color background = tm.getBackground(row, col);
        this.setBackground(selected ? OrderTable.SELECTED_BACKGROUND : background);

        this.setHorizontalAlignment(alignment);

        // Passing false for selection and focus stops the superclass from applying the table's own
        // selection colours and focus border; the font is set afterwards because the superclass
        // call applies the table font.
        Component comp = super.getTableCellRendererComponent(t, value, false, false, row, column);
        Font tmpFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (tmpFont.getSize() > 30.0F) {
            tmpFont = FontFactory.deriveFontBySize(tmpFont, 30.0F);
        }
        comp.setFont(tmpFont);
        return comp;
    }

}
