package CVS.contract.lookup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Hands the filter field's key presses to the pane (Down moves into the symbol list).
 */
class FilterKeyListener extends KeyAdapter {
    final ContractLookupPane owner;

    FilterKeyListener(ContractLookupPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        this.owner.handleFilterKey(e);
    }
}
