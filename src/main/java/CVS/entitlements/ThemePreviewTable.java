package CVS.entitlements;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Auxiliary theme preview table for Account Entitlements.
 */
class ThemePreviewTable extends JTable {

    final ThemePreviewPane pane;
    private DefaultTableCellRenderer rend;

    /**
     * Instantiates the new instance of preview table.
     *
     * @param pane owning preview panel
     * @param rows table data
     * @param cols column names
     */
    public ThemePreviewTable(ThemePreviewPane pane, Object[][] rows, Object[] cols) {
        super(rows, cols);
        // getCellRenderer dereferences pane on every cell, so a null pane is rejected here.
        this.pane = Objects.requireNonNull(pane);
        try {
            this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            for (int i = 0; i < this.getColumnCount(); i++) {
                TableColumn col = this.getColumnModel().getColumn(i);
                col.setResizable(false);
            }
            // One renderer is shared by all cells, so each call must set the colors that cell
            // needs before returning it.
            this.rend = new DefaultTableCellRenderer();

            this.setRowSelectionAllowed(false);
            this.getTableHeader().setReorderingAllowed(false);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - create theme preview table");
        }
    }

    /**
     * Preview cells are not editable.
     *
     * @return false
     */
    @Override
    public boolean isCellEditable(int r, int c) {
        return false;
    }

    /**
     * Styles the shared cell renderer for the specified cell.
     *
     * @param row row index
     * @param col column index
     *
     * @return Preview table cell renderer
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        //assign fg and bg colors for renderer
        try {
            ModuleConfig theme = pane.getConfig();
            // Clearing the low bit changes only odd indices, for example 5 becomes 4, so this
            // branch handles rows 1, 3, 5.
            if ((row >> 1) << 1 != row) { //odd rows
                Color clr = (Color) theme.getSetting("Even rows Background").getValue();
                Color fn = (Color) theme.getSetting("Even rows Foreground").getValue();
                rend.setBackground(clr);
                // Only the account column takes the row foreground; the other columns hold ON or
                // OFF and are colored below.
                if (getColumnName(col).equals(ThemePreviewPane.COLUMN_NAMES[0])) {
                    rend.setForeground(fn);
                }
            } else { //even rows
                Color clr = (Color) theme.getSetting("Odd rows Background").getValue();
                Color fn = (Color) theme.getSetting("Odd rows Foreground").getValue();
                rend.setBackground(clr);
                if (getColumnName(col).equals(ThemePreviewPane.COLUMN_NAMES[0])) {
                    rend.setForeground(fn);
                }
            }
            // ON and OFF values override the foreground set above; any other value keeps it.
            Object obj = pane.table.getValueAt(row, col);
            if (obj != null) {
                if (obj.equals("ON")) {
                    Color clr = (Color) theme.getSetting("Entitlement ON color").getValue();
                    rend.setForeground(clr);
                } else if (obj.equals("OFF")) {
                    Color clr = (Color) theme.getSetting("Entitlement OFF color").getValue();
                    rend.setForeground(clr);
                }
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - customize the theme preview table");
        }
        return rend;
    }

    /**
     * Gets the font GUI has been initialized with.
     *
     * @return font for UI
     */
    @Override
    public Font getFont() {
        // Falls back to plain Arial 12 if the default font cannot be obtained.
        Font font;
        try {
            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable er) {
            //safety. just in case
            font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
        return font;
    }

    /**
     * Applies the current font to the header and the row height.
     */
    public void refreshFontAndRowHeight() {
        try {
            Font font = getFont();
            getTableHeader().setFont(font);
            // Row height follows the font height, so a font change does not clip the rows.
            setRowHeight(getFontMetrics(font).getHeight());
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - update the theme preview table");
        }
    }
}
