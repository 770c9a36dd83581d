package CVS.chart.orderentry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Listener of the order column's popup menu. Holds where the menu was opened (price, column half
 * and the order label under the mouse) and runs the chosen command on the column.
 */
class DialogButtons implements ActionListener {
    final SensibleOrdersColumn column;

    /** Price at the point the menu was opened. */
    double price;

    /** True when the menu was opened on the left half of the column. */
    boolean left;

    /** The order label the menu was opened on, or null. */
    OrderLabel target;

    DialogButtons(SensibleOrdersColumn column) {
        this.column = Objects.requireNonNull(column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        column.runCommand(e.getActionCommand());
    }
}
