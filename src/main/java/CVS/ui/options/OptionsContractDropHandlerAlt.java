package CVS.ui.options;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.contract.Contract;

import java.awt.Point;
import java.util.Objects;

/**
 * Handles contracts dropped on the options view by passing them,
 * on a worker thread, to the given listener.
 */
class OptionsContractDropHandlerAlt extends ContractDropHandler {
    
    final OptionsView view;
    final QuoteListener owner;

    /**
     * Creates a drop handler that passes dropped contracts to the given listener.
     */
    OptionsContractDropHandlerAlt(OptionsView view, QuoteListener owner) {
        this.owner = owner;
        // Only the view is checked for null. The listener goes to every task this handler starts.
        Objects.requireNonNull(view);
        this.view = view;
    }

    /**
     * Dropped text is ignored.
     */
    @Override
    public void dropText(String data, Point loc) {
        return;
    }

    /**
     * Loads the dropped contract on a worker thread.
     */
    @Override
    public void dropContract(ComponentStream stream, Point loc) {
        Contract d = stream.lookupEntry();
        // Each dropped contract is loaded on a new named thread, so the drop returns without
        // waiting.
        Thread t = new ContractDropLoadTaskAlt(this, "AO - OptionsView.droppedContract: " + d, d, owner);
        t.start();
    }
}
