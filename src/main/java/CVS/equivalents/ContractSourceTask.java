package CVS.equivalents;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Posted by QuoteModel.bindQuote to the EQV context: moves the model's quote and book
 * subscriptions to the last contract set here.
 */
class ContractSourceTask extends RunnableTask {
    final QuoteModel model;
    private volatile Contract contract;

    ContractSourceTask(final QuoteModel model) {
        this.model = Objects.requireNonNull(model);
    }

    void setContract(final Contract contract) {
        this.contract = contract;
    }

    @Override
    public void execute() {
        this.model.setSource(this.contract);
    }
}
