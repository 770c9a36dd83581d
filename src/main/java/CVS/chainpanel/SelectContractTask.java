/*
 * Task run on the QCCB context that asks the pane to select its contract; the pane ignores it
 * unless that contract is still the selected one.
 */
package CVS.chainpanel;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

class SelectContractTask extends RunnableTask {

    private Contract contract;

    final ContractsPane pane;

    public SelectContractTask(final ContractsPane pane, final Contract contract) {
        super();
        Objects.requireNonNull(pane);

        this.pane = pane;
        this.contract = contract;
    }

    @Override
    public void execute() {
        pane.selectContract(contract);
    }

}
