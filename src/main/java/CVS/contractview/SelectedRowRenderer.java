package CVS.contractview;

import CVS.text.CellGrid;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This renderer paints the table cells using the selected row font.
 * 
 */
@SuppressWarnings("serial")
class SelectedRowRenderer extends StripedCellRenderer {
    /**
     * Creates a new renderer.
     * 
     * @param look the look settings providing the fonts and colors.
     * @param grid the grid whose cells to display.
     */
    public SelectedRowRenderer(LookSettings look, CellGrid grid) {
        super(look, grid);
    }
    
    /**
     * Paints the table cell of this renderer as selected according to the
     * specified settings.
     * 
     * @param table the table that is asking the renderer to draw; may be
     *     <code>null</code>.
     * @param value the value of the cell to be rendered. It is up to the
     *     specific renderer to interpret and draw the value. For example, if
     *     <code>value</code> is the string "true", it could be rendered as a
     *     string or it could be rendered as a check box that is checked.
     *     <code>null</code> is a valid value.
     * @param isSelected true if the cell is to be rendered with the selection
     *     highlighted; otherwise false.
     * @param hasFocus if true, render cell appropriately. For example, put a
     *     special border on the cell, if the cell can be edited, render in the
     *     color used to indicate editing.
     * @param row the row index of the cell being drawn. When drawing the
     *     header, the value of row is -1.
     * @param column the column index of the cell being drawn.
     * @return the painted table cell.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The base renderer runs first so the font set below is the last one applied to the
        // component.
        Component component = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        // Every cell painted by this renderer gets the selected row font, whether or not
        // isSelected is true.
        component.setFont(getTheme().getFont(ThemeFont.TABLE_SELECTED));
        return component;
    }

}
