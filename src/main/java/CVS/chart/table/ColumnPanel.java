package CVS.chart.table;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractButton;

/**
 * Runs the command of the popup menu item the mouse is released on.
 */
class ColumnPanel extends MouseListenerAdapter {
    final TabularDataDialog dialog;

    ColumnPanel(TabularDataDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void handleReleased(MouseEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            dialog.handleAction(((AbstractButton) e.getSource()).getActionCommand());
        }
    }
}
