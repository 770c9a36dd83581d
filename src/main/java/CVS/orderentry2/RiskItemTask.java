/*
 * Queued unit of work that, when executed, has its RiskDataLoader refresh one account in the order
 * entry cache.
 */
package CVS.orderentry2;

import CVS.util.Executable;

import java.util.Objects;

class RiskItemTask implements Executable {
    private AccountDescription item;
    final RiskDataLoader loader;

    public RiskItemTask(RiskDataLoader loader, AccountDescription item) {
        this.loader = Objects.requireNonNull(loader);
        this.item = item;
    }



    @Override
    public void execute() {
        loader.addRisk(item);
    }
}
