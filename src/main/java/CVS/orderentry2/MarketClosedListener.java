/*
 * On a quote error while the manager is online and the quote is not trading, schedules an
 * ExpireOrdersTask on the "Order Entry" timer group to run once after 60000 ms.
 */
package CVS.orderentry2;

import CVS.quotes.QuoteModel;
import CVS.util.TimerRegistry;

import java.util.Objects;

class MarketClosedListener implements ErrorListener
{
    final ContingenciesManager manager;

    MarketClosedListener(ContingenciesManager manager)
    {
        this.manager = Objects.requireNonNull(manager);
    }

    @Override
    public void onError(QuoteModel quote)
    {
        if (!manager.isOnline())
            return;

        if (quote.isTrading())
            return;

        TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(new ExpireOrdersTask(manager,
                quote),
                60000L);
    }

}
