package CVS.contract.lookup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The picker's lookup area: a type with no lookup pane shows none.
 */
class ContractPanesTest {

    @Test
    void fxAfterFuturesShowsNoLookupPane() throws Exception {
        AtomicReference<Boolean> before = new AtomicReference<>();
        AtomicReference<Boolean> after = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            ContractPanes panes = new ContractPanes("contract", SelectionMode.SINGLE,
                    new ContractState(true, false, true, true, true, true, true, true));
            panes.setSize(400, 300);
            panes.setExpiry(ContractType.FUTURES);
            panes.doLayout();
            Component futures = panes.getComponent(panes.getComponentCount() - 1);
            before.set(futures.isVisible());
            panes.setExpiry(ContractType.FX);
            panes.doLayout();
            after.set(futures.isVisible());
        });
        assertTrue(before.get());
        assertFalse(after.get());
    }
}
