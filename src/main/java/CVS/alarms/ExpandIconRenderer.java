/*
 * Draws the alarm-triggered column as an icon with no text: the scaled icon loaded once in the
 * constructor for a Boolean true value, and nothing otherwise.
 */
package CVS.alarms;

import java.awt.Component;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import CVS.IconLoader;

class ExpandIconRenderer
extends DefaultTableCellRenderer {
    
    ImageIcon expandIcon;
    
    final AlarmTablePanel2 panel;
    
    public ExpandIconRenderer(AlarmTablePanel2 panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
        expandIcon = IconLoader.loadIconScaled("> Large", 16f);
    }
    
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {
        // Passing an empty string keeps the default renderer from printing the value as text.
        Component comp = super.getTableCellRendererComponent(
                table, "", isSelected, hasFocus, row, col);
        ImageIcon icon = null;
        if (value instanceof Boolean && ((boolean) (Boolean) value)) {
            icon = expandIcon;
        }
        // Alignment, gap and icon are reset on each call because one renderer instance serves
        // every cell.
        setHorizontalAlignment(SwingConstants.RIGHT);
        setIconTextGap(0);
        setIcon(icon);
        return comp;
    }
    
}
