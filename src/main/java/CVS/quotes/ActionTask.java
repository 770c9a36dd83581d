package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * The idle timer of the equity quote provider: scheduled once no stock is subscribed any more, it
 * stops the session's refresh when it fires. A new request cancels it first.
 */
class ActionTask extends ScheduledTask {
    final EqtQuoteProvider owner;

    ActionTask(EqtQuoteProvider owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        owner.stopRefreshTimer();
    }
}
