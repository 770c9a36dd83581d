/*
 * Draws boolean cells as a centred checkbox, built new for each cell and ticked only for a Boolean
 * true value. The panel sets the enabled flag before each use, and the checkbox takes the table's
 * colours or the selection background.
 */
package CVS.alarms;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class CheckBoxRenderer2
extends DefaultTableCellRenderer {
    
    final AlarmTablePanel2 panel;
    
    private boolean enabled;
    
    public CheckBoxRenderer2(AlarmTablePanel2 panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
        super.setHorizontalAlignment(JLabel.CENTER);
        setEnabled(true);
    }
    
    /**
     * Only stores the flag; the renderer stays enabled, and the flag greys out the next checkbox
     * it builds.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {
        super.setHorizontalAlignment(JLabel.CENTER);
        JCheckBox c = new JCheckBox();
        c.setHorizontalAlignment(JLabel.CENTER);
        c.setEnabled(enabled);
        c.setSelected(isChecked(value));
        c.setBackground(table.getBackground());
        c.setForeground(table.getForeground());
        if (isSelected) {
            c.setBackground(table.getSelectionBackground());
        }
        return c;
    }
    
    private boolean isChecked(Object value) {
        if (!(value instanceof Boolean)) {
            return false;
        }
        return (Boolean) value;
    }
}
