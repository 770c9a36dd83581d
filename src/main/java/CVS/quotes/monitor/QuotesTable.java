/*
 * Renders the theme preview table. Every cell goes through one shared renderer whose colours and
 * font are reset for each cell from the owner's theme settings. Row 0 uses the titled-line
 * colours; the other rows alternate between the odd and even settings by index parity, with column
 * 0 in bold, and the net-change column chooses the positive or negative colour from a leading
 * minus. enableMultiSelect sets the header font and row height and fixes the width of column 0;
 * the constructor calls it, and QuotesPanel.repaintPreview calls it again.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class QuotesTable extends QuoteTable {
    /**
     * The super call resets the font to the table's font, so the font set in getCellRenderer is
     * saved first and restored after the call.
     */
    private DefaultTableCellRenderer renderer3 = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Font font = getFont();
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setFont(font);
            return this;
        }
    };
    final QuotesPanel owner;

    public QuotesTable(QuotesPanel owner, BaseTableModel model) {
        super(model);

        this.owner = owner;

        // With row selection off, and column selection off by default in JTable, cells are not
        // drawn in selection colours on top of the theme colours.
        setRowSelectionAllowed(false);
        // Runs after super(model), so the columns from the model already exist when column 0 is
        // sized.
        enableMultiSelect();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Returns the same renderer for every cell after changing its state. This works because JTable
     * asks for a renderer and then paints that one cell with it, before the next cell's call
     * changes the state again.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        Color fg;
        Color bg;
        Color negative;
        Color positive;
        Font rowFont;

        ModuleConfig theme = owner.getConfig();

        if (row == 0) {
            rowFont = getDragRow();

            bg = (Color) theme.getSetting("titled lines background color").getValue();
            fg = (Color) theme.getSetting("titled lines text color").getValue();

            renderer3.setForeground(fg);
            renderer3.setBackground(bg);
            renderer3.setFont(rowFont);

            return renderer3;
        }

        // Shifting right and then left clears the lowest bit, so the result differs from row only
        // when row is odd. For row 3, 1<<1 = 2, which is not 3, so the row is odd; row 4 stays 4,
        // so it is even.
        if ((row >> 1) << 1 != row) {
            // odd rows
            rowFont = getOddFont();
            if (column == 0)
                rowFont = FontFactory.deriveFontBySizeAndStyle(rowFont, rowFont.getSize(), FontStyle.STYLE_BOLD);

            bg = (Color) theme.getSetting("odd rows background color").getValue();
            fg = (Color) theme.getSetting("odd rows text color").getValue();

            positive = (Color) theme.getSetting("odd rows NC positive color").getValue();
            negative = (Color) theme.getSetting("odd rows NC negative color").getValue();
            renderer3.setBackground(bg);
            renderer3.setFont(rowFont);


            // The match is on the localized header text. A value starting with "-" gets the
            // negative colour; any other value, including an empty one, gets the positive colour.
            if (getColumnName(column).equals(Messages.getMessage("TableHeaders", "id_net_change"))) {
                if (((String) getModel().getValueAt(row, column)).startsWith("-"))
                    renderer3.setForeground(negative);
                else
                    renderer3.setForeground(positive);
            } else
                renderer3.setForeground(fg);
        } else {
            rowFont = getEvenFont();
            if (column == 0)
                rowFont = FontFactory.deriveFontBySizeAndStyle(rowFont, rowFont.getSize(), FontStyle.STYLE_BOLD);

            bg = (Color) theme.getSetting("even rows background color").getValue();
            fg = (Color) theme.getSetting("even rows text color").getValue();

            positive = (Color) theme.getSetting("even rows NC positive color").getValue();
            negative = (Color) theme.getSetting("even rows NC negative color").getValue();

            renderer3.setBackground(bg);
            renderer3.setFont(rowFont);

            if (getColumnName(column).equals(Messages.getMessage("TableHeaders", "id_net_change"))) {
                if (((String) getModel().getValueAt(row, column)).startsWith("-"))
                    renderer3.setForeground(negative);
                else
                    renderer3.setForeground(positive);
            } else
                renderer3.setForeground(fg);
        }

        return renderer3;
    }

    /**
     * All three font getters return the plain default font, and fall back to plain Arial at 12
     * points if that lookup throws.
     */
    public Font getOddFont() {
        try {
            return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable t) {
            return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
    }

    public Font getEvenFont() {
        try {
            return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable t) {
            return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
    }

    public Font getDragRow() {
        try {
            return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable t) {
            return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
    }

    /**
     * Uses a strictly larger size to choose a font, and ties fall through to later branches. The
     * three getters return the same font, so their sizes are equal and the final branch, based on
     * font3, is the one that runs.
     */
    public void enableMultiSelect() {
        Font font1 = getOddFont();
        Font font2 = getEvenFont();
        Font font3 = getDragRow();
        int stringWidth;
        if (font1.getSize() > font2.getSize() && font1.getSize() > font3.getSize()) {
            Font headerFont = FontFactory.deriveFontBySizeAndStyle(font1, font1.getSize(), FontStyle.STYLE_PLAIN);
            getTableHeader().setFont(headerFont);
            // Each row is exactly as high as one line of the chosen font.
            setRowHeight(getFontMetrics(font1).getHeight());
            Font font4 = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, font1.getSize(), FontStyle.STYLE_BOLD);
            // Column 0 is pinned by setting its preferred, minimum and maximum widths all to the
            // width of " TITLED LINE " in bold Arial at the chosen size, so the user cannot resize
            // it.
            stringWidth = getFontMetrics(font4).stringWidth(" TITLED LINE ");
            getColumnModel().getColumn(0).setPreferredWidth(stringWidth);
            getColumnModel().getColumn(0).setMinWidth(stringWidth);
            getColumnModel().getColumn(0).setMaxWidth(stringWidth);
        } else if (font2.getSize() > font3.getSize()) {
            Font headerFont = FontFactory.deriveFontBySizeAndStyle(font2, font2.getSize(), FontStyle.STYLE_PLAIN);
            getTableHeader().setFont(headerFont);
            setRowHeight(getFontMetrics(font2).getHeight());
            Font font4 = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, font2.getSize(), FontStyle.STYLE_BOLD);
            stringWidth = getFontMetrics(font4).stringWidth(" TITLED LINE ");
            getColumnModel().getColumn(0).setPreferredWidth(stringWidth);
            getColumnModel().getColumn(0).setMinWidth(stringWidth);
            getColumnModel().getColumn(0).setMaxWidth(stringWidth);
        } else {
            Font headerFont = FontFactory.deriveFontBySizeAndStyle(font3, font3.getSize(), FontStyle.STYLE_PLAIN);
            getTableHeader().setFont(headerFont);
            setRowHeight(getFontMetrics(font3).getHeight());
            Font font4 = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, font3.getSize(), FontStyle.STYLE_BOLD);
            stringWidth = getFontMetrics(font4).stringWidth(" TITLED LINE ");
            getColumnModel().getColumn(0).setPreferredWidth(stringWidth);
            getColumnModel().getColumn(0).setMinWidth(stringWidth);
            getColumnModel().getColumn(0).setMaxWidth(stringWidth);
        }
    }
}
