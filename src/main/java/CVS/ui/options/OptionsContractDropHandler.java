/*
 * Accepts contract drops on the options view: it reads the contract from the stream and starts a
 * named worker thread that hands it to the quote listener, and it ignores dropped text.
 */
package CVS.ui.options;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.contract.Contract;

import java.awt.Point;
import java.util.Objects;

class OptionsContractDropHandler extends ContractDropHandler {
    final OptionsView view;
    final QuoteListener owner;

    OptionsContractDropHandler(final OptionsView view, QuoteListener owner) {
        this.owner = owner;
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
    public void dropText(String data, Point loc) {
    }

    /**
     * Loads the dropped contract on a worker thread.
     */
    @Override
    public void dropContract(ComponentStream stream, Point loc) {
        Contract contract = stream.lookupEntry();
        // start returns at once, so the drop call does not wait for the listener; the thread name
        // carries the contract's string form.
        Thread dropThread = new ContractDropLoadTask(this, "AO - OptionsView.droppedContract: " + contract, contract, owner);
        dropThread.start();
    }
}
