package CVS.chart.export;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JMenuItem;

/**
 * Runs the action command of a context menu item of the tabular data dialog when the mouse is
 * released over it.
 */
class TabularMenuListener extends MouseListenerAdapter {

    final TabularDataDialog dialog;

    TabularMenuListener(final TabularDataDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void handleReleased(final MouseEvent evt) {
        if (evt.getSource() instanceof JMenuItem) {
            dialog.handleAction(((JMenuItem) evt.getSource()).getActionCommand());
        }
    }
}
