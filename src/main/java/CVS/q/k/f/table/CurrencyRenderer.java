/*
 * Table cell renderer that shows Money values as signed, bold, centred currency text on
 * alternating row colours with a light-gray left rule. Row colours and text colour come from
 * applyTheme, selection overrides the row colour with pale blue, and any non-Money value, such as
 * the null from an empty placeholder row, is shown as "$0".
 */
package CVS.q.k.f.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Money;
import CVS.look.settings.LookSettings;
import CVS.ui.format.CurrencyFormatter;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CurrencyRenderer extends DefaultTableCellRenderer {

    private Font boldFont;
    private Color evenColor = Color.WHITE, oddColor = Color.WHITE;
    private Color foregroundColor;

    public CurrencyRenderer(JTable table) {
        super();
        this.setHorizontalAlignment(SwingConstants.CENTER);
        final Font output = FontFactory.deriveFontByStyle(table.getFont(), FontStyle.STYLE_BOLD);
        this.boldFont = output;
        this.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, LookSettings.LIGHT_GRAY));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Even rows use one theme colour and odd rows the other; row 3, for example, gets the odd
        // colour.
        Color rowColor = (row % 2 == 0) ? evenColor : oddColor;
        Color fg = this.foregroundColor;
        if (isSelected) {
            rowColor = LookSettings.PALE_BLUE;
        }

        // When selection or the theme makes the text colour equal the background, a contrasting
        // colour is used instead.
        if (rowColor.equals(fg)) {
            fg = ColorUtil.contrastingColor(fg);
        }
        setBackground(rowColor);
        setForeground(fg);
        if (value instanceof Money) {
            Money vI = (Money) value;
            String formatted = CurrencyFormatter.formatSignedAmount(vI);
            this.setValue(formatted);
            this.setFont(boldFont);
        } else {
            this.setValue("$0");
        }
        return this;
    }

    /**
     * Updates both the stored bold font used for Money cells and the renderer's own font.
     */
    public void applyFont(Font input) {
        final Font output = FontFactory.deriveFontByStyle(input, FontStyle.STYLE_BOLD);
        this.boldFont = output;
        super.setFont(output);
    }

    public void applyTheme(LookSettings input) {
        this.evenColor = input.getColor("table even bg");
        this.oddColor = input.getColor("table odd bg");
        this.foregroundColor = input.getColor("foreground");
        this.setForeground(foregroundColor);
    }
}
