/*
 * Centred cell renderer that copies the panel table's background at construction, so the panel's
 * table must already exist when it is built.
 */
package CVS.conditionalorders;

import java.util.Objects;

class EnabledCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

    private boolean enabled = true;
    final ConditionalOrderPanel panel;

    // Only remembers the flag; the renderer itself stays enabled.
    @Override
    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public EnabledCellRenderer(ConditionalOrderPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
        super.setBackground(this.panel.table.getBackground());
        super.setHorizontalAlignment(javax.swing.JLabel.CENTER);
    }
}
