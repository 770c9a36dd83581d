/*
 * Task queued by finishReload that rebuilds the pane's visible list and then schedules selection
 * of the contract on the QCCB context, in that order.
 */
package CVS.chainpanel;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

class ReloadContractsTask extends RunnableTask {

    final Contract contract;

    final ContractsPane pane;

    ReloadContractsTask(final ContractsPane pane, final Contract contract) {
        super();
        Objects.requireNonNull(pane);
        this.contract = contract;
        this.pane = pane;
    }

    @Override
    protected void execute() {
        pane.rebuild();
        pane.scheduleSelect(contract);
    }
}
