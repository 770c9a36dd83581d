package CVS.equity.derivatives;

import CVS.derivatives2.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Switches the fields panel to a newly entered contract: its quote is unsubscribed, the new one
 * subscribed and the fields refilled.
 */
class SourceContingency extends RunnableTask {

    final ContractFieldsPanel panel;
    final Contract contract;

    SourceContingency(ContractFieldsPanel panel, Contract contract) {
        super();
        this.panel = Objects.requireNonNull(panel);
        this.contract = contract;
    }

    @Override
    protected void execute() {
        panel.changeContract(contract);
    }
}
