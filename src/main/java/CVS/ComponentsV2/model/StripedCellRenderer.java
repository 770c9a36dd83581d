/*
 * Table cell renderer whose colours are fixed once, at construction, by the parity of the given
 * row: even rows take the first pair of colours, odd rows the second. The column argument is not
 * used. At render time the stored font is applied again to the component for non-null values.
 */
package CVS.ComponentsV2.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StripedCellRenderer extends DefaultTableCellRenderer {

	private Font font;

    public StripedCellRenderer(int row, int column, Color even_bkgd_color
    						, Color even_text_color
                            ,Color odd_bkgd_color
                            ,Color odd_text_color
    						,Font fnt) {

        super();

        font = fnt;

        // Example: row 4 takes the even colours and row 7 the odd ones; a negative odd row gives
        // -1 here and also takes the odd branch.
        if (row % 2 == 0) {
            setBackground(even_bkgd_color);
            setForeground(even_text_color);
            setFont(fnt);
        } else {
            setBackground(odd_bkgd_color);
            setForeground(odd_text_color);
            setFont(fnt);
        }
    }

    @Override
	public Component getTableCellRendererComponent(JTable table, Object
            value, boolean isSelected, boolean
            hasFocus, int row, int column) {
        // DefaultTableCellRenderer sets the table's font on each call, so the stored font is put
        // back afterwards; null values keep the table's font.
        if (value != null && font != null) {
            Component rc = super.getTableCellRendererComponent(table, value,
               isSelected, hasFocus, row, column);
            rc.setFont(font);
            return rc;
        }
        else
            return super.getTableCellRendererComponent(table, value,
           isSelected, hasFocus, row, column);
    }
}
