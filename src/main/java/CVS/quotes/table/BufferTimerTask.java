/*
 * Repeating timer task that drives a quote buffer's periodic flush, which only notifies when new
 * quotes arrived.
 */
package CVS.quotes.table;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Holds a required, non-null buffer; each timer firing calls its flush.
 */
class BufferTimerTask extends ScheduledTask {
    final QuoteBuffer owner;

    BufferTimerTask(QuoteBuffer owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.flush();
    }
}
