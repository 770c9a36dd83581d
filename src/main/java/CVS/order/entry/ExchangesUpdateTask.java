/*
 * Runnable handed to SwingUtils.invokeAndWait so ExchangeSelector.setExchanges can re-run itself
 * with the same vector on the event thread.
 */
package CVS.order.entry;

import CVS.util.RunnableTask;

import java.util.Vector;

class ExchangesUpdateTask extends RunnableTask
{
    final Vector exchanges;
    final ExchangeSelector owner;

    ExchangesUpdateTask(ExchangeSelector exchangeSelector, Vector vector)
    {
        super();
        exchanges = vector;
        owner = exchangeSelector;
    }

    @Override
    protected void execute()
    {
        owner.setExchanges(exchanges);
    }
}
