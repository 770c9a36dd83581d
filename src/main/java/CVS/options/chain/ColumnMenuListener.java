package CVS.options.chain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the commands of the chain table's popup menu items to the table.
 */
class ColumnMenuListener implements ActionListener {

    final OptionChainTable table;

    ColumnMenuListener(OptionChainTable outer) {
        table = Objects.requireNonNull(outer);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        table.handleMenuAction(e.getActionCommand());
    }
}
