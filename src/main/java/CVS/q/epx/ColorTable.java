package CVS.q.epx;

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

/**
 * Displays colors in a color table.
 */
public class ColorTable extends JTable {

    /**
     * Cell Render shared by all cells in the table.
     */
    private DefaultTableCellRenderer renderer;

    /**
     * The panel hosting the color table.
     */
    final ColorTablePanel owner;

    public ColorTable(ColorTablePanel owner, Object[][] cellData, Object[] columnNames)
    {
        super(cellData, columnNames);
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.setAutoResizeMode(AUTO_RESIZE_OFF);

        for (int i = 0; i < getColumnCount(); i++) {
            this.getColumnModel().getColumn(i).setResizable(false);
        }
        // One renderer serves every cell. getCellRenderer recolors it on each call, so it must be
        // used before the next call for another cell.
        renderer = new DefaultTableCellRenderer();

        setRowSelectionAllowed(false);

        // The header uses the getFont override, so header and cells share one font.
        this.getTableHeader().setFont(this.getFont());
        this.getTableHeader().setReorderingAllowed(false);
        // Sets the initial row height from the font. repaintPreview calls this again when the
        // theme changes.
        resizeRows();
    }

    /**
     * Cell editing prohibited in the data model.
     *
     * @param row   row index
     * @param col   column index
     * @return  always returns false
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Returns the shared renderer, colored for the supplied even or odd row.
     * The renderer is re-used but the colors are switched based on the row and
     * column.
     *
     * @param row   Row to be rendered
     * @param column Column to be rendered
     * @return  the shared cell renderer with its colors set
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
            ModuleConfig settings = owner.getConfig();
            // Shifting right then left clears the lowest bit, so the result differs from row only
            // for odd indices. For example, 5 becomes 4 and is odd, while 4 stays 4 and is even.
            // Indices are zero-based, so index 1 is the second visible row.
            if (row>>1<<1!=row) {
                Color back = (Color)settings.getSetting("Odd cell background").getValue();
                Color fore = (Color)settings.getSetting("Odd cell foreground").getValue();
                // Column 1 of rows 0, 1 and 2 shows highlight levels 1, 2 and 3. Row 1 is odd and
                // falls in this branch; rows 0 and 2 are handled below.
                if (row==1 && column==1) {
                    back = (Color)settings.getSetting("Highlight level 2").getValue();
                    fore = (Color)settings.getSetting("Highlight Foreground").getValue();
                }
                renderer.setBackground(back);
                renderer.setForeground(fore);
            } else {
                Color back = (Color)settings.getSetting("Even cell background").getValue();
                Color fore = (Color)settings.getSetting("Even cell foreground").getValue();
                if (row==0 && column==1) {
                    back = (Color)settings.getSetting("Highlight level 1").getValue();
                    fore = (Color)settings.getSetting("Highlight Foreground").getValue();
                }
                if (row==2 && column==1) {
                    back = (Color)settings.getSetting("Highlight level 3").getValue();
                    fore = (Color)settings.getSetting("Highlight Foreground").getValue();
                }
                renderer.setBackground(back);
                renderer.setForeground(fore);
            }
        return renderer;
    }

    /**
     * The font used in the table cell rendering.
     *
     * @return the default plain font
     */
    @Override
    public Font getFont()
    {
        Font font;
        try {
            // If the default font lookup throws, fall back to plain Arial 12.
            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable exc) {
            font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
        return font;
    }

    /**
     * Sets the row height from the font size and repaints.
     */
    public void resizeRows()
    {
        // Three pixels taller than the font size. A 12 pt font gives 15 px rows.
        setRowHeight(getFont().getSize()+3);
        repaint();
    }
}
