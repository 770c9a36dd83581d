/*
 * Provides shared table cell rendering. A final entry point wraps the overridable prepareRenderer
 * in error reporting. prepareRenderer applies the configured font and text color, a selection,
 * striped or white background, and either padding or a focus border. Subclasses change how a value
 * is shown by overriding prepareRenderer, calling the base version first and then adjusting text
 * or colors.
 */
package CVS.table.renderers;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class BaseCellRenderer extends DefaultTableCellRenderer {
    /**
     * Unfocused cells get 5 pixels of horizontal padding. Focused cells get the highlight border
     * plus 4 pixels, which keeps the text in place when the highlight is one pixel wide.
     */
    private static final Border cellBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);
    private static final Border focusBorderInset = BorderFactory.createEmptyBorder(0, 4, 0, 4);
    private Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    private Color textColor = Color.BLACK;

    /**
     * An exception from any subclass is reported with row, column and value, and the cell falls
     * back to plain DefaultTableCellRenderer output instead of the exception propagating.
     */
    @Override public final Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
        try {
            return prepareRenderer(table, value == null ? null : value, selected, hasFocus, row, column);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Renderer - getTableCellRendererComponent() - " + row + " " + column + " " + value);
            return super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
        }
    }

    protected Component prepareRenderer(JTable table, Object newValue, boolean selected, boolean hasFocus, int row, int column) {
        // Called first because the default renderer sets its own colors; the font, foreground and
        // background set below replace them.
        Component renderer = super.getTableCellRendererComponent(table, newValue, selected, hasFocus, row, column);
        renderer.setFont(boldFont);
        setForeground(textColor);

        if (selected) {
            setBackground(table.getSelectionBackground());
        } else if (table instanceof SortableTable) {
            SortableTable sortableTable = (SortableTable) table;
            // Odd rows use the table's row background and even rows the alternate one: row 0 gets
            // getAltRowBackground and row 1 gets getRowBackground.
            setBackground(row % 2 == 1 ? sortableTable.getRowBackground() : sortableTable.getAltRowBackground());
        } else {
            setBackground(Color.WHITE);
        }

        Border border;
        if (hasFocus) {
            Border initialBorder = null;
            if (selected) {
                // Uses the look-and-feel border for a focused selected cell, falling back to the
                // plain focus border when none is supplied.
                initialBorder = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
            }
            if (initialBorder == null) {
                initialBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
            }

            border = BorderFactory.createCompoundBorder(initialBorder, focusBorderInset);
        } else {
            border = cellBorder;
        }
        setBorder(border);

        return renderer;
    }

    /**
     * Replaces the font for every cell rendered afterwards.
     */
    public void setBoldFont(Font f) {
        boldFont = f;
    }

    // Call this to change the text color
    public void setTextColor(Color newColor) {
        textColor = newColor;
    }
}
