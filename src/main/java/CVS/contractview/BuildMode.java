package CVS.contractview;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Binds the trade date label to a new quote on the "DS" context.
 */
class BuildMode extends RunnableTask {
    final TradeDateLabel label;
    private final Contract quote;

    BuildMode(TradeDateLabel label, Contract quote) {
        this.label = Objects.requireNonNull(label);
        this.quote = quote;
    }

    @Override
    protected void execute() {
        label.rebind(quote);
    }
}
