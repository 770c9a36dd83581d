package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * The timer task of a QuoteSession: each run unregisters the quotes that went unused for an hour.
 */
class QuoteRefresher extends ScheduledTask {
    final QuoteSession owner;

    QuoteRefresher(QuoteSession owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.purge(true);
    }
}
