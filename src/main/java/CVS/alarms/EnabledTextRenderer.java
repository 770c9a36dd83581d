/*
 * Draws text cells with the default renderer and forces black text when the panel has marked the
 * row enabled. For disabled rows the label's disabled state greys the text.
 */
package CVS.alarms;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class EnabledTextRenderer
extends DefaultTableCellRenderer {
    
    final AlarmTablePanel2 panel;
    
    EnabledTextRenderer(AlarmTablePanel2 panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }
    
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col) {
        Component rendComp = super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, col);
        // Black replaces the selection foreground as well, so enabled rows stay black when
        // selected.
        if (isEnabled()) {
            rendComp.setForeground(Color.BLACK);
        }
        return rendComp;
    }
    
}
