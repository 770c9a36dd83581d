/*
 * JTable that PreviewPanel uses to render sample prices in the colors held by its owner's config.
 * getCellRenderer reads the settings on every call, picks odd- or even-row colors by row parity,
 * overrides them for the strike and net-change columns, and then configures one shared renderer.
 * applyFont sets the header font and row height from the plain default font, and
 * PreviewPanel.repaintPreview runs it again.
 */
package CVS.ui.options;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class PreviewTable extends JTable {
    
    /**
     * Supplies the config whose color settings are read each time a cell renders; the constructor
     * rejects null.
     */
    final PreviewPanel owner;

    /**
     * A single renderer reused for every cell; each getCellRenderer call sets its colors just
     * before JTable paints with it.
     */
    private DefaultTableCellRenderer renderer;

    public PreviewTable(PreviewPanel previewPanel, Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        Objects.requireNonNull(previewPanel);
        owner = previewPanel;
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Stops the user from resizing columns, so the preview keeps its layout.
        for (int i = 0; i < getColumnCount(); ++i) {
            getColumnModel().getColumn(i).setResizable(false);
        }
        renderer = new DefaultTableCellRenderer();
        setRowSelectionAllowed(false);
        // Sets the row height from the font before the table is first shown.
        applyFont();
    }

    /**
     * Every cell is read-only, since this is only a preview.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        return false;
    }

    /**
     * Returns the same renderer for every cell, after setting its background and foreground for
     * this row and column.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        ModuleConfig optionsModule = owner.getConfig();

        // Clearing the lowest bit and comparing is true only for odd indexes: row 3 becomes 2 and
        // takes the odd-row colors, while row 0 stays 0 and takes the even ones. Indexes start at
        // zero, so the first displayed row uses the even colors.
        if (row >> 1 << 1 != row) {
            Color odd = (Color) optionsModule.getSetting("odd rows background color").getValue();
            Color text = (Color) optionsModule.getSetting("odd rows text color").getValue();
            Color nz = (Color) optionsModule.getSetting("odd rows NC negative color").getValue();
            Color pz = (Color) optionsModule.getSetting("odd rows NC positive color").getValue();

            // Strike cells take the strikes colors whatever the row parity. Net-change cells keep
            // the row background and choose the text color by sign, so -0.00030 gets the negative
            // color.
            if (getColumnName(column).equals("Strike")) {
                odd = (Color) optionsModule.getSetting("strikes background color").getValue();
                text = (Color) optionsModule.getSetting("strikes foreground color").getValue();
            } else if (getColumnName(column).equals("Net Change")) {
                Object modelValue = getModel().getValueAt(row, column);
                // Casts the model value to String, which holds for the string rows PreviewPanel
                // supplies.
                if (((String) modelValue).startsWith("-")) {
                    text = nz;
                } else {
                    text = pz;
                }
            }
            renderer.setBackground(odd);
            renderer.setForeground(text);


        } else {

            Color even = (Color) optionsModule.getSetting("even rows background color").getValue();
            Color text = (Color) optionsModule.getSetting("even rows text color").getValue();
            Color nz = (Color) optionsModule.getSetting("even rows NC negative color").getValue();
            Color pz = (Color) optionsModule.getSetting("even rows NC positive color").getValue();

            // Same column rules as the odd branch, applied with the even-row settings.
            if (getColumnName(column).equals("Strike")) {
                even = (Color) optionsModule.getSetting("strikes background color").getValue();
                text = (Color) optionsModule.getSetting("strikes foreground color").getValue();
            } else if (getColumnName(column).equals("Net Change")) {
                Object modelValue = getModel().getValueAt(row, column);
                if (((String) (modelValue)).startsWith("-")) {
                    text = nz;
                } else {
                    text = pz;
                }
            }

            renderer.setBackground(even);
            renderer.setForeground(text);


        }

        return renderer;
    }

    /**
     * Overridden so the header, the rows and applyFont all use the plain default font.
     */
    @Override
    public Font getFont() {
        Font font;
        try {
            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable t) {
            // Falls back to 12-point plain Arial if the default font lookup throws anything.
            font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12f, FontStyle.STYLE_PLAIN);
        }
    	return font;
    }

    public void applyFont() {
        Font font = getFont();
        getTableHeader().setFont(font);
        // Row height equals one line of the font, which matches the line-height sizing of the
        // preview in AdvancedOptionsPanel2.
        setRowHeight(getFontMetrics(font).getHeight());
        getFontMetrics(font).stringWidth("Net Change  ");
    }
}
