package CVS.equivalents;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Posted by QuoteModel.setQuoteSide to switch the quote side off the event thread.
 */
class QuoteSideTask extends RunnableTask {
    final QuoteModel model;
    final QuoteSide side;

    QuoteSideTask(final QuoteModel model, final QuoteSide side) {
        this.model = Objects.requireNonNull(model);
        this.side = side;
    }

    @Override
    public void execute() {
        this.model.applyQuoteSide(this.side);
    }
}
