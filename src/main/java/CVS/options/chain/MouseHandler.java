package CVS.options.chain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Opens the chart chosen in a charts menu for the call or put of the selected row.
 */
class MouseHandler implements ActionListener {

    final OptionChainTable table;

    final OptionSide side;

    MouseHandler(OptionChainTable outer, OptionSide side) {
        table = Objects.requireNonNull(outer);
        this.side = side;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        table.openChart(e.getActionCommand(), side, table.getSelectedRow());
    }
}
