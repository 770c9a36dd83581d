package CVS.options.chain;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of the chain table's key actions to the table.
 */
class ActionMenuHandler implements StringActionListener {

    final OptionChainTable table;

    ActionMenuHandler(OptionChainTable outer) {
        table = Objects.requireNonNull(outer);
    }

    @Override
    public void actionPerformed(String command) {
        table.handleMenuAction(command);
    }
}
