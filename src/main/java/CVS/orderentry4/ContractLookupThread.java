/*
 * Worker that normalizes the entered contract through ContractFactory, falling back to the
 * original when normalize returns null, then writes it into the panel's contract field, marks the
 * panel submitted and asks it to close.
 */
package CVS.orderentry4;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.WorkerThread;

import java.util.Objects;

class ContractLookupThread extends WorkerThread {

    final Contract contract;
    final OrderEntryPanel panel;

    ContractLookupThread(OrderEntryPanel panel, String name, Contract contract) {
        super(name);
        this.contract = contract;
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void doWork() {
        Contract c = ContractFactory.getInstance().normalize(this.contract);
        if (c == null) {
            c = this.contract;
        }

        panel.contractField.setContract(c);
        panel.submitted = true;
        panel.requestClose();
    }

}
