/*
 * Renderer for table headers: one centred, opaque label reused for every column, bold and four
 * points larger than the font it is given, in the theme's header colours.
 */
package CVS.q.k.f.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.look.settings.LookSettings;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class HeaderRenderer extends JLabel implements TableCellRenderer {

    public HeaderRenderer() {
        super();
        this.setBackground(LookSettings.MID_BLUE);
        this.setOpaque(true);
        this.setForeground(Color.WHITE);
        this.setBorder(null);
        this.setHorizontalAlignment(SwingConstants.CENTER);

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null header value renders as empty text.
        this.setText(value == null ? "" : value.toString());
        return this;
    }

    @Override
    public void setFont(Font input) {
        // Size is the given size plus 4, capped at 36: 12 gives 16, and 33 gives 36.
        super.setFont(FontFactory.deriveFontBySizeAndStyle(input, Math.min(input.getSize() + 4, 36), FontStyle.STYLE_BOLD));
    }

    public void setFontAndHeight(Font input, int height) {
        setFont(input);
        // Only the height matters here; a width of 0 leaves column widths to the table.
        this.setPreferredSize(new Dimension(0, height));
    }

    public void applyTheme(LookSettings input) {
        Color headerBackground = input.getColor("background header color");
        Color headerForeground = input.getColor("foreground header color");
        // Equal header text and background colours would hide the titles, so the text takes a
        // contrasting colour.
        if (headerBackground.equals(headerForeground)) {
            headerForeground = ColorUtil.contrastingColor(headerForeground);
        }
        this.setBackground(headerBackground);
        this.setForeground(headerForeground);
    }

}
