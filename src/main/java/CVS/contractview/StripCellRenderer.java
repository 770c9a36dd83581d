/*
 * Table cell renderer that keeps its parent class's cell component but sets its font to the
 * theme's table column font on every call.
 */
package CVS.contractview;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;

class StripCellRenderer extends StripedCellRenderer
{
    final StripsGrid grid;

    public StripCellRenderer(StripsGrid grid, LookSettings theme)
    {
        super(theme);
        this.grid = Objects.requireNonNull(grid);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int rowIndex,
        int colIndex)
    {
        Component cmp = super.getTableCellRendererComponent(table, value,
            isSelected, hasFocus, rowIndex, colIndex);
        // The font is fetched from the theme each time a cell is rendered, not stored in the
        // renderer, so the call reflects whatever getTheme returns at that moment.
        Font font = getTheme().getFont(ThemeFont.TABLE_COLUMNS);
        cmp.setFont(font);
        return cmp;
    }
}
