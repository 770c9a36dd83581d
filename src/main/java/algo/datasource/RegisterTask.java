/*
 * Posted task that calls register on its subscriber with the contract captured at construction, so
 * the lookup runs wherever the context executes it.
 */
package algo.datasource;

import CVS.contract.Contract;
import CVS.util.MonitorTask;

class RegisterTask extends MonitorTask {
    final QuoteSubscriber owner;
    private Contract contract;
    public RegisterTask(QuoteSubscriber owner, Contract contract) {
        super();
        this.owner = owner;
        this.contract=contract;
    }
    @Override
    public void execute() {
        owner.register( contract);
    }
}
