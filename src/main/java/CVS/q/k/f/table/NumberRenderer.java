/*
 * Table cell renderer for Number values, shown centred as bold text from String.valueOf, on
 * alternating theme row colours with pale blue for selected rows and a light-gray left rule.
 */
package CVS.q.k.f.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.look.settings.LookSettings;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class NumberRenderer extends JLabel implements TableCellRenderer {

    /**
     * All three start null, so applyTheme must run before an unselected row is rendered, because
     * the row colour is dereferenced by equals.
     */
    private Color evenColor, oddColor, foregroundColor;

    public NumberRenderer() {
        super();

        this.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, LookSettings.LIGHT_GRAY));
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Color rowColor = (row % 2 == 0) ? evenColor : oddColor;
        Color fg = this.foregroundColor;
        if (isSelected) {
            rowColor = LookSettings.PALE_BLUE;
        }

        if (rowColor.equals(fg)) {
            fg = ColorUtil.contrastingColor(fg);
        }
        setBackground(rowColor);
        setForeground(fg);
        // Values that are not Numbers only get the colours; the label text is not changed.
        if (!(value instanceof Number)) {
            return this;
        }
        setText(String.valueOf(value));

        return this;
    }

    @Override
    public void setFont(Font font) {
        // Any font set here is made bold, keeping its size.
        super.setFont(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD));
    }

    public void applyTheme(LookSettings input) {
        this.evenColor = input.getColor("table even bg");
        this.oddColor = input.getColor("table odd bg");
        this.foregroundColor = input.getColor("foreground");
        this.setForeground(foregroundColor);
    }

}
