/*
 * Runs ContractPane.refresh on whatever context it is submitted to; refresh submits it from the
 * Swing event thread so the label update happens away from that thread.
 */
package CVS.trade.ticket;

import CVS.util.RunnableTask;

import java.util.Objects;

class ContractRefreshTask extends RunnableTask {
    final ContractPane owner;

    ContractRefreshTask(ContractPane ownerParam) {
        super();
        Objects.requireNonNull(ownerParam);
        owner = ownerParam;
    }

    @Override
    protected void execute() {
        owner.refresh();
    }
}
