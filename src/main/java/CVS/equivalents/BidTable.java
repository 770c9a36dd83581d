/*
 * Read-only JTable for the bid rows: columns can't be resized or reordered, and rows can't be
 * selected or edited. Each cell is painted with alternating row colors that are read from the
 * owner's theme at render time. Theme edits therefore show on the next repaint without the table
 * being rebuilt.
 */
package CVS.equivalents;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BidTable extends JTable {
    /**
     * One renderer instance is shared by all cells and recolored before each cell is painted.
     */
    private DefaultTableCellRenderer cellRenderer;
    final FuturesBidModule owner;

    public BidTable(FuturesBidModule owner, Object[][] rowData, Object[] columnData) {
        super(rowData, columnData);
        this.owner = Objects.requireNonNull(owner);

        for(int i = 0; i < this.getColumnCount(); ++i) {
            this.getColumnModel().getColumn(i).setResizable(false);
        }

        this.cellRenderer = new DefaultTableCellRenderer();
        this.setRowSelectionAllowed(false);
        this.getTableHeader().setReorderingAllowed(false);
        // Sets the first row height from the font before any cell is rendered.
        this.updateRowHeight();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        return false;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The theme is fetched again on every render call, so the row colors follow the current
        // config.
        this.owner.theme = this.owner.getConfig();
        Color c2;
        Color c3;
        // clearing the lowest bit changes the value only for odd rows
        if (row >> 1 << 1 != row) {
            // Example: row 3 shifts down to 1 and back up to 2, so it takes the odd colors; row 0
            // stays 0 and takes the even colors.
            c2 = (Color)this.owner.theme.getSetting("Odd Row Color").getValue();
            c3 = (Color)this.owner.theme.getSetting("Odd Row Foreground").getValue();
            this.cellRenderer.setBackground(c2);
            this.cellRenderer.setForeground(c3);
        } else {
            c2 = (Color)this.owner.theme.getSetting("Even Row Color").getValue();
            c3 = (Color)this.owner.theme.getSetting("Even Row Foreground").getValue();
            this.cellRenderer.setBackground(c2);
            this.cellRenderer.setForeground(c3);
        }

        this.cellRenderer.setFont(this.getFont());
        // Row height is applied again on each render, so it keeps up with the font returned by
        // getFont.
        this.updateRowHeight();
        return this.cellRenderer;
    }

    /**
     * Row height is the font size plus 3, which gives 15 for a 12-point font.
     */
    public void updateRowHeight() {
        this.setRowHeight(this.getFont().getSize() + 3);
    }

    /**
     * Uses the same fallback as the header panel: the plain default font, or else 12-point plain
     * Arial.
     */
    @Override
    public Font getFont() {
        try {
            return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable e) {
            return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
    }
}
