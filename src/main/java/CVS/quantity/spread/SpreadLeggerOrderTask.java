/*
 * Worker task that holds the arguments of a user-triggered spread order. In doWork it passes them
 * unchanged to SpreadLegger.executeUserTriggeredOrder. SpreadLegger.placeUserTriggeredOrder
 * creates the task and starts it.
 */
package CVS.quantity.spread;

import CVS.orderentry2.AccountDescription;
import CVS.quotes.QuoteModel;
import CVS.order.StopTrigger;
import CVS.util.WorkerThread;

import java.util.Objects;

class SpreadLeggerOrderTask extends WorkerThread
{
    /**
     * trader holds the account, which may be null, and order holds the quote data. Both go back as
     * those same arguments.
     */
    final AccountDescription trader;
    final QuoteModel order;
    final StopTrigger column;
    final int mouseButton;
    final SpreadLeggerSettings options;
    final SpreadLegger spreadLegger;


    SpreadLeggerOrderTask(SpreadLegger spreadLegger, String name, AccountDescription account, QuoteModel quoteData, StopTrigger column, int mouseButton,
                          SpreadLeggerSettings settings)
    {
        super(name);
        this.trader=account;
        this.order=quoteData;
        this.column=column;
        this.mouseButton=mouseButton;
        this.options=settings;
        // A null SpreadLegger throws here, after the other fields are set. A null account or quote
        // is handled inside executeUserTriggeredOrder.
        Objects.requireNonNull(spreadLegger);
        this.spreadLegger=spreadLegger;
    }


    public void doWork()
    {
        spreadLegger.executeUserTriggeredOrder(trader, order, column, mouseButton, options);
    }
}
