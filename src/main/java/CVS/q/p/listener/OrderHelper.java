package CVS.q.p.listener;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Switches the owner's quote registration to the contract on the "Ins-QD" context.
 */
class OrderHelper extends RunnableTask {

    final QuoteTableModel owner;
    private final Contract quote;

    OrderHelper(QuoteTableModel owner, Contract quote) {
        this.owner = Objects.requireNonNull(owner);
        this.quote = quote;
    }

    @Override
    protected void execute() {
        owner.applyQuote(quote);
    }
}
