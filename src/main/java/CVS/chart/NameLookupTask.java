package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Looks up the display name of a chart key off the event thread: a contract symbol gives the
 * contract's description, an expression or spread its own text.
 */
class NameLookupTask extends RunnableTask {
    final NameLookup owner;
    final ChartKey key;

    NameLookupTask(NameLookup owner, ChartKey key) {
        this.owner = Objects.requireNonNull(owner);
        this.key = Objects.requireNonNull(key);
    }

    @Override
    protected void execute() {
        String name = key.toString();
        try {
            if (key.getContract() != null) {
                Contract contract = ContractFactory.getInstance().findContract(key.getContract().getSymbol());
                if (contract != null) name = contract.getDescription();
            }
        } finally {
            // The owner waits for a result, so one is handed over even when the lookup fails.
            owner.setName(name);
        }
    }
}
