package CVS.orderentry2;

import CVS.contingency.QuoteSnapshot;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Takes the quote states that reach the contingencies manager and applies them to its price
 * conditions on the "Contingencies" context, away from the quote thread. After close, updates are
 * dropped.
 */
class MessageBuilder
{
    final ContingenciesManager manager;
    private volatile boolean closed;

    MessageBuilder(ContingenciesManager manager)
    {
        this.manager = Objects.requireNonNull(manager);
    }

    void update(final QuoteSnapshot snapshot)
    {
        if (closed || snapshot == null)
            return;
        ContextRegistry.getOrCreateInstance().getContext("Contingencies").submit(new RunnableTask() {
            @Override
            protected void execute()
            {
                if (!closed)
                    manager.applyPriceUpdate(snapshot);
            }
        });
    }

    void close()
    {
        closed = true;
    }
}
