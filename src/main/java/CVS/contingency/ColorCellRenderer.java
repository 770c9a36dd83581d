/*
 * Renders cells of a table whose model is an OrderTableModel, painting column 3 with white text on
 * dark green when isOnline returns true for the row and dark red otherwise. Other columns get back
 * the colors captured at construction. Colors are set before delegating, so the default renderer
 * paints the value with them.
 */
package CVS.contingency;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Color renderer for table.
 */
public class ColorCellRenderer extends DefaultTableCellRenderer {
    private Color defaultBack;
    private Color defaultFor;

    public ColorCellRenderer()
    {
            // Captured once, before any status cell recolors this shared component, so other
            // columns can be restored.
            defaultBack = getBackground();
            defaultFor = getForeground();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column)
    {
            if (table.getModel() instanceof OrderTableModel) {
                    boolean status = ((OrderTableModel)table.getModel()).isOnline(row);
                    
                            if (column == 3) {
                                    setBackground(status ? Color.GREEN.darker().darker() :  Color.RED.darker());
                                    setForeground(Color.WHITE);
                            } else {
                                    setBackground(defaultBack);
                                    setForeground(defaultFor);
                            }
                    }
            
            return super.getTableCellRendererComponent(table, value, isSelected,
                            hasFocus, row, column);

    }

}
