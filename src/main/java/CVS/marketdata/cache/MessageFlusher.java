package CVS.marketdata.cache;

import CVS.collections.Queue2;
import CVS.fix.codes.FixResponse;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Queues the FIX market data messages of one subscription and hands them to it in batches on each
 * timer run; stop() cancels the timer and drops what is still queued.
 */
class MessageFlusher extends ScheduledTask {
    final DataSubscription owner;
    private final Queue2 messages = new Queue2();

    MessageFlusher(DataSubscription owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void enqueue(FixResponse message) {
        messages.push(message);
    }

    public void stop() {
        cancelSafely();
        messages.clear();
    }

    @Override
    public void execute() {
        if (messages.size() > 0) {
            owner.drainMessages(messages);
        }
    }
}
