/*
 * Posted counterpart of RegisterTask: calls unregister on its subscriber with the contract
 * captured at construction, because the subscriber clears its quote data during release.
 */
package algo.datasource;

import CVS.contract.Contract;
import CVS.util.MonitorTask;

class UnregisterTask extends MonitorTask {
    final QuoteSubscriber owner;
    private Contract contract;
    public UnregisterTask(QuoteSubscriber owner, Contract contract) {
        super();
        this.owner = owner;
        this.contract=contract;
    }
    @Override
    public void execute() {
        owner.unregister( contract);
    }
}
