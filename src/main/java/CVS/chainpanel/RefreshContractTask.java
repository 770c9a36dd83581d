/*
 * Task run on the QCCB context that hands its contract to ContractsPane.finishReload, which drops
 * it if the selection has moved on.
 */
package CVS.chainpanel;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshContractTask extends RunnableTask {

    private Contract contract;

    final ContractsPane pane;

    public RefreshContractTask(final ContractsPane pane, final Contract contract) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
        this.contract = contract;
    }

    @Override
    public void execute() {
        pane.finishReload(contract);
    }

}
